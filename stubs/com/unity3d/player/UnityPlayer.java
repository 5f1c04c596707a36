// Stand-in for Unity's player (the host engine, which is not rebuilt here): it holds the game
// activity and logs each message the plugin sends to a game object under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
