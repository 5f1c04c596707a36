/*
 * Static helpers shared by the game activities: a background thread handler started on first use,
 * a cached vibrator service, and dialog creation routed by id.
 */
package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class ExtendedSharedActivity {
	
	// static dialogID ExtendedSharedActivity
	static final int NORMAL_DIALOG_MAX = 1024;
	static final int GOOGLE_ACCOUNT_DIALOG = 3000;

	// BackgroundHandler
	private static HandlerThread bgThread;
	private static Handler bgHandler;
	static Handler getBgHandler() {
		// Created on first use only; later calls reuse the same thread and handler.
		if(bgHandler == null) {
			bgThread = new HandlerThread("BackGround");
			bgThread.start();
			bgHandler = new Handler(bgThread.getLooper());
		}
		return bgHandler;
	}
	// Vibrator
	private static Vibrator vibrator;
	static Vibrator getVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	// onCreateDialog
	static Dialog onCreateDialog(Context context, int id, Bundle bundle) {
		Dialog dialog = null;
		// Id 3000 goes to the Google account dialog and ids below 1024 to DialogManager, which
		// builds only ids up to 255; any other id is logged and gets null.
		if (id == GOOGLE_ACCOUNT_DIALOG) {
			dialog = AuthGoogle.createGoogleAccountDialog(context, bundle);
		} else if (id < NORMAL_DIALOG_MAX) {
			dialog = DialogManager.createDialog(id, context, bundle);
		} else {
			PluginUncaughtExceptionHandler.saveState(new Throwable("DIALOG_ID = " + id));
		}
		return dialog;
	}
}
