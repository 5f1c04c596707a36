// Stand-in for the anti-cheat client (not available): it refuses every licence code, and computes
// cookies from the seed and the user info set.
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

import java.security.MessageDigest;

public class XigncodeClient {
	private static final String TAG = "XigncodeClient";
	/** Answer of initialize for a licence code that is not accepted. */
	public static final int E_LICENSE_REFUSED = 0xE0010001;

	private static XigncodeClient instance;
	private String userInfo = "";

	public static synchronized XigncodeClient getInstance() {
		if (instance == null) {
			instance = new XigncodeClient();
		}
		return instance;
	}

	public int initialize(Activity activity, String licence, String param, XigncodeClientSystem.Callback callback) {
		Log.i(TAG, "initialize: licence refused");
		return E_LICENSE_REFUSED;
	}

	public int cleanup() {
		Log.i(TAG, "cleanup");
		return 0;
	}

	public int onPause() {
		Log.i(TAG, "onPause");
		return 0;
	}

	public int onResume() {
		Log.i(TAG, "onResume");
		return 0;
	}

	public int setUserInfo(String info) {
		userInfo = info == null ? "" : info;
		return 0;
	}

	public String getCookie2(String seed) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest((seed + "\n" + userInfo).getBytes("UTF-8"));
			StringBuilder cookie = new StringBuilder();
			for (byte b : bytes) {
				cookie.append(String.format("%02x", b & 0xff));
			}
			return cookie.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
