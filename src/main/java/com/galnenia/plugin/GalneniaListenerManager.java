/*
 * A process-wide relay between the activity and one GalneniaActivityListener. The activity calls
 * the forwarding methods, and whichever listener was last passed to setActivityListener receives
 * them. Setting a new listener drops the old one, and onClear removes it.
 */
package com.galnenia.plugin;

import android.content.Intent;

/**
 * Holds at most one GalneniaActivityListener. Each forward does nothing while none is set.
 */
public class GalneniaListenerManager {
	/**  インスタンス. */
	private static GalneniaListenerManager instance = null;
	
	/** リスナー. */
	private GalneniaActivityListener activityListener;
	
	/**
	 * インスタンス取得.
	 */
	public static GalneniaListenerManager getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new GalneniaListenerManager();
		}
		return instance;
	}
	
	/**
	 * After this, every forward is a no-op until a new listener is set.
	 */
	public void onClear() {
		activityListener = null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityListener != null) {
			activityListener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onResume() {
		if (activityListener != null) {
			activityListener.onResume();
		}	
	}
	
	public void onRestart() {
		if (activityListener != null) {
			activityListener.onRestart();
		}	
	}
	public void onStart() {
		if (activityListener != null) {
			activityListener.onStart();
		}	
	}
	public void onPause() {
		if (activityListener != null) {
			activityListener.onPause();
		}	
	}
	public void onStop() {
		if (activityListener != null) {
			activityListener.onStop();
		}	
	}
	public void onDestroy() {
		if (activityListener != null) {
			activityListener.onDestroy();
		}	
	}
	
	/**
	 * 叛好システム Log出来るよう.
	 * 
	 * @param message	msg
	 */
	public void OnLog(String message) {
		if (activityListener != null) {
			activityListener.OnLog(message);
		}	
	}
	
	/**
	 * 叛好システム.
	 * 
	 * @param message	msg
	 */
	public void OnHackDetected(int reason, String message) {
		if (activityListener != null) {
			activityListener.OnHackDetected(reason, message);
		}	
	}
	
	public void SendPacket(byte[] data) {
		if (activityListener != null) {
			activityListener.SendPacket(data);
		}	
	}
	
	/**
	 * Only the fact that a result arrived reaches the listener; the request code, permissions and
	 * grant results are not passed on.
	 */
	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityListener != null) {
			activityListener.OnRequestPermissionsResult();
		}
	}
    
	/**
	 * リスナー設定.
	 * 
	 * @param listener アクティビィテリスナー.
	 */
	public void setActivityListener(GalneniaActivityListener listener) {
		// Replaces any earlier listener; passing null has the same effect as onClear.
		activityListener = listener;
	}
}
