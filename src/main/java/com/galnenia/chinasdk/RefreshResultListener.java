package com.galnenia.chinasdk;

/**
 * Result of ChinaGalneniaSdk.refreshToken: a new Galnenia token, or why there is none.
 */
public interface RefreshResultListener {
	enum RefreshErrorType {
		PLATFORM_NOLOGIN,
		GALNENIA_GETTOKEN
	}

	void onSuccess(String token);

	void onError(RefreshErrorType type);
}
