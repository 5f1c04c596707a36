package com.galnenia.androidPlugin;

import android.app.Dialog;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The plugin's Unity game activity, started by ExtendedProxyActivity. Dialogs shown through
 * showDialog are built by ExtendedSharedActivity, and the device listeners follow its lifecycle.
 */
public class ExtendedActivity extends UnityPlayerActivity {

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return ExtendedSharedActivity.onCreateDialog(this, id, args);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceInfomation.getInstance().resumeDeviceInfoListener();
	}

	@Override
	protected void onPause() {
		DeviceInfomation.getInstance().pauseDeviceInfoListener();
		super.onPause();
	}
}
