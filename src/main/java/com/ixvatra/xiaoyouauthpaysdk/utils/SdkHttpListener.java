package com.ixvatra.xiaoyouauthpaysdk.utils;

/**
 * Answers of one SdkHttpTask, both on the main thread.
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	public void onCancelled();
}
