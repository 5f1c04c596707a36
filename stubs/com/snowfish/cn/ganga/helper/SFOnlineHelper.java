// Stand-in for the distribution channel SDK's helper (the channel's SDK is not available): logs
// each lifecycle call under the tag "SFOnlineHelper"; exit confirms as the channel's exit dialog does.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		Log.i(TAG, "exit");
		// The player confirms leaving the game in the channel's exit dialog.
		listener.onSDKExit(true);
	}
}
