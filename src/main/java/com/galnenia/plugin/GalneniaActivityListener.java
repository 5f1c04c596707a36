package com.galnenia.plugin;

import android.content.Intent;

/**
 * What the game's scripts implement and hand to GalneniaListenerManager.setActivityListener to
 * hear GalneniaGameActivity's lifecycle, results and anti-cheat callbacks.
 */
public interface GalneniaActivityListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onResume();
	void onRestart();
	void onStart();
	void onPause();
	void onStop();
	void onDestroy();
	void OnLog(String message);
	void OnHackDetected(int reason, String message);
	void SendPacket(byte[] data);
	void OnRequestPermissionsResult();
}
