// Stand-in for the ad attribution SDK (not available): each event goes to the log under the tag
// "TalkingDataAppCpa".
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {
	private static final String TAG = "TalkingDataAppCpa";

	public static void onRegister(String accountId) {
		Log.i(TAG, "onRegister: " + accountId);
	}

	public static void onLogin(String accountId) {
		Log.i(TAG, "onLogin: " + accountId);
	}

	public static void onReceiveDeepLink(String link) {
		Log.i(TAG, "onReceiveDeepLink: " + link);
	}

	public static void onCreateRole(String name) {
		Log.i(TAG, "onCreateRole: " + name);
	}

	public static void onPay(String orderId, String item, int amount, String currencyType, String payType) {
		Log.i(TAG, "onPay: " + orderId + " " + item + " " + amount + " " + currencyType + " " + payType);
	}
}
