/*
 * Entry point for calls from Unity, forwarding each request to the matching manager and sending
 * messages back. Network and battery listeners go to DeviceInfomation, dialogs to DialogManager,
 * web views to WebViewManager and vibration to the shared vibrator. Every reply to Unity goes
 * through unitySendMessage to one Unity object.
 */
package com.galnenia.androidPlugin;

import com.unity3d.player.UnityPlayer;

public class PluginMain {

	/**
	 * Unity object that receives every message; the className argument of unitySendMessage names
	 * the method called on it.
	 */
	static final String UNITY_CLASSNAME = "PluginController";
	// static 
	private static PluginMain instance = null;
	public static PluginMain getInstance() {
		if(instance == null) {
			instance = new PluginMain();
		}
		return instance;
	}

	public String getPackageInfo() {
		return PackageInfomation.getPackageInfo();
	}
	// startNetworkInfoListener
	public void startNetworkInfoListener() {
		DeviceInfomation.getInstance().startNetworkInfoListener();
	}
	// stopNetworkInfoListener
	public void stopNetworkInfoListener() {
		DeviceInfomation.getInstance().stopNetworkInfoListener();
	}
	// startBatteryInfoListener
	public void startBatteryInfoListener() {
		DeviceInfomation.getInstance().startBatteryInfoListener();
	}
	// stopBatteryInfoListener
	public void stopBatteryInfoListener() {
		DeviceInfomation.getInstance().stopBatteryInfoListener();
	}
	// setExceptionHandler
	public void setExceptionHandler(String dir) {
		// Replaces the process-wide default handler, so it covers every thread that has no handler
		// of its own; dir is passed on unchanged.
		Thread.setDefaultUncaughtExceptionHandler(new PluginUncaughtExceptionHandler(dir));
	}
	// showAlertDialog
	public void showAlertDialog(int id, String title, String[] items, boolean cancel) {
		DialogManager.showAlertDialog(id, title, items, cancel);
	}
	// getDialogResult
	public String getDialogResult(int id) {
		// Returns the stored JSON result once, or an empty string when there is none; see
		// DialogManager.getDialogResult.
		return DialogManager.getDialogResult(id);
	}
	// removeDialogResult
	public void removeDiarogResult(int id) {
		DialogManager.removeDialogResult(id);
	}
	// authenticateGoogleID
	public void authenticateGoogleID(boolean only, boolean force) {
		AuthGoogle.authenticate(only, force);
	}
	// startVibrator
	public void vibrate(long milliSec) {
		ExtendedSharedActivity.getVibrator().vibrate(milliSec);
	}
	// startVibrator with pattern
	public void vibrate(long[] milliSec, int repeat) {
		// The pattern lists alternating off and on durations in milliseconds; repeat is the index
		// to loop from, or -1 to play it once.
		ExtendedSharedActivity.getVibrator().vibrate(milliSec, repeat);
	}
	public void vibrateOff() {
		ExtendedSharedActivity.getVibrator().cancel();
	}
	// UnitySendMessage
	public void unitySendMessage(String className, String text) {
		UnityPlayer.UnitySendMessage(UNITY_CLASSNAME, className, text);
	}
	// createWebView
	public int webViewCreate(String url) {
		// Returns the new web view id, or -1 when no id could be assigned; the other webView
		// methods silently ignore unknown ids.
		return WebViewManager.getInstance().create(url);
	}
	public int webViewCreate(String url, int x, int y, int width, int height) {
		return WebViewManager.getInstance().create(url, x, y, width, height);
	}
	public void webViewDestroy(int id ) {
		WebViewManager.getInstance().destroy(id);
	}
	public void webViewLoadURL(int id, String url) {
		WebViewManager.getInstance().loadURL(id, url);
	}
	// loadData
	public void webViewLoadData(int id, String text, String mimeType, String characterEnc) {
		WebViewManager.getInstance().loadData(id, text, mimeType, characterEnc);
	}
	public void webViewSetRect(int id, int x, int y, int width, int height) {
		WebViewManager.getInstance().setRect(id, x, y, width, height);
	}
	public void webViewSetVisibility(int id, boolean visibility) {
		WebViewManager.getInstance().setVisibility(id, visibility);
	}
	public void webViewGoBackPage(int id) {
		WebViewManager.getInstance().goBackPage(id);
	}
	public void webViewGoForwardPage(int id) {
		WebViewManager.getInstance().goForwardPage(id);
	}
	// webViewReloadPage
	public void webViewReloadPage(int id) {
		WebViewManager.getInstance().reloadPage(id);
	}
	// webViewPostURL
	public void webViewPostURL(int id, String url, byte[] postData) {
		WebViewManager.getInstance().postURL(id, url, postData);
	}
	// addSchema
	public void addSchema(String url) {
		// Adds a URL string to the list that WebViewManager.schemaContains checks.
		WebViewManager.getInstance().addSchema(url);
	}
	// removeSchema
	public void removeSchema(String url) {
		WebViewManager.getInstance().removeSchema(url);
	}
}
