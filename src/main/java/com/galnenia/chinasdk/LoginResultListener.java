package com.galnenia.chinasdk;

/**
 * Result of ChinaGalneniaSdk.login: the Galnenia token and ID, or the step that failed.
 */
public interface LoginResultListener {
	enum LoginErrorType {
		PLATFORM_LOGINCHECK,
		GALNENIA_GETTOKEN,
		GALNENIA_GETASOBIMOID
	}

	void onLogin(String galneniaToken, String galneniaId);

	void onLogout();

	void onError(LoginErrorType type);
}
