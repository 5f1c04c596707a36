/*
 * Holds one full-screen FrameLayout laid over the Unity activity, and every AndroidWebView adds
 * its view into it. The static block runs init when the class loads, so
 * UnityPlayer.currentActivity must already exist at that point. The container is created right
 * away but attached on the UI thread, and the initialized flag turns any repeat init call into a
 * no-op.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewLayout {
	private static WebViewLayout instance = new WebViewLayout();
	private boolean initialized = false;
	FrameLayout container = null;

	private WebViewLayout()
	{
	}
	
	public static WebViewLayout getInstance() {
		return instance;
	}

	public void addView(View view) {
		container.addView(view);
	}
	public void removeView(View view) {
		container.removeView(view);
	}
	
	public void init()
	{
		if(initialized) {
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		// Created on the calling thread, so addView works as soon as init returns, even before the
		// attach task has run.
		container = new FrameLayout(activity.getApplicationContext());

		activity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				activity.addContentView(container,params);
			}
		});
		
		initialized = true;
	}
	
	static {
		instance.init();
	}
}
