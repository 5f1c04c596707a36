package com.galnenia.chinasdk;

/**
 * Result of ChinaGalneniaSdk.Purchase: the SDK's payment result, or the error message.
 */
public interface PurchaseResultListener {
	void onFinished(String str);

	void onError(String str);
}
