package com.galnenia.chinasdk.utils;

/**
 * Answer of an SdkHttpTask, on the main thread.
 */
public interface SdkHttpListener {
	void onResponse(String content);

	void onCancelled();
}
