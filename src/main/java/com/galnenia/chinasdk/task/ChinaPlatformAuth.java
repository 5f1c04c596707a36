/*
 * Turns ChinaSdkLapper's shared static callbacks into a result listener per call. Each method
 * first stores a PlatformListener in ChinaSdkLapper that forwards success and error to the
 * caller's ResultListener, and then starts the operation. ChinaSdkLapper keeps only one login slot
 * and one purchase slot, so a later call replaces the earlier listener, and results go to whoever
 * called last.
 */
package com.galnenia.chinasdk.task;

import android.app.Activity;

import com.galnenia.chinasdk.utils.ChinaSdkLapper;
import com.galnenia.chinasdk.utils.Debug;

public class ChinaPlatformAuth {

	public interface ResultListener {
		void onSuccess(String platformId);
		void onError(String message);
	}
	// 登录
	public void login(Activity activity, final ResultListener result) {
		// Login
		ChinaSdkLapper.setLoginListener(activity, new ChinaSdkLapper.PlatformListener() {

			@Override
			public void onSuccesed(String platformId) {
				result.onSuccess(platformId);
			}
			
			@Override
			public void onError(String message) {
				result.onError(message);
			}
		});
		
		// The listener must already be stored at this point, because ChinaSdkLapper's callbacks
		// call m_LoginCallback without a null check.
		ChinaSdkLapper.login(activity);
	}

	public void WxLogin(Activity activity, final ResultListener result) {
		Debug.Log("ChinaPlatformAuth.WxLogin");
		// Login
		ChinaSdkLapper.setLoginListener(activity, new ChinaSdkLapper.PlatformListener() {

			@Override
			public void onSuccesed(String platformId) {
				result.onSuccess(platformId);
			}
			
			@Override
			public void onError(String message) {
				result.onError(message);
			}
		});
		
		// On success, the value forwarded is the code that WxLogin reports, not a stored platform
		// ID.
		ChinaSdkLapper.WxLogin(activity);
	}
	/**
	 * The arguments are passed to ChinaSdkLapper.Purchase by position, which names them
	 * differently. bundleId becomes productTypeCode, sOrderID becomes sAppName, sItemID becomes
	 * sAppUserName, and so on through appExt1 as sAppExt2 and displayLoading as isFixed.
	 */
	public void Purchase(Activity activity, String bundleId, String sOrderID, String sItemID, String itemName, String itemPrice, String userName, String appExt1, boolean displayLoading, final ResultListener result) {
		// Purchase
		ChinaSdkLapper.setPurchaseListener(activity, new ChinaSdkLapper.PlatformListener() {
			@Override
			public void onSuccesed(String message) {
				result.onSuccess(message);
			}

			@Override
			public void onError(String message) {
				result.onError(message);
			}
		});
		//Pay
		ChinaSdkLapper.Purchase(activity, bundleId, sOrderID, sItemID, itemName, itemPrice, userName, appExt1, displayLoading);
	}

	private void loginCheck(final Activity activity, String data, final ResultListener result) {
	}
}
