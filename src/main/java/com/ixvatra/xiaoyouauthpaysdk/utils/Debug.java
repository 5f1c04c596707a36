package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.util.Log;

public class Debug {

	/**
	 * Logging is on until SetDebug(false) is called. IxvatraAuthPaySdk.onCreate sets it from the
	 * game's debug flag.
	 */
	private static boolean _isDebug = true;
	private static final String _tag = "IxvatraAuthPaySdk";

	public static void SetDebug(boolean isDebug) {
		_isDebug = isDebug;
	}

	public static void Log(String text) {
		if (!_isDebug) {
			return;
		}

		Log.i(_tag, text);
	}
}
