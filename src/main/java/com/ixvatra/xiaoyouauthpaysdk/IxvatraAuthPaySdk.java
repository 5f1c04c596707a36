package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.content.Intent;

import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraAuthListener;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraPayListener;

import static com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants.*;

/**
 * The SDK's front: login and pay open SdkActivity, WeChat login goes straight to WeChat. The
 * listener given is told the result.
 */
public class IxvatraAuthPaySdk {

	public static void onCreate(Activity activity, String sGameId, String sWxAppId, boolean isDebug) {
		Debug.SetDebug(isDebug);
		IxvatraAuthPayUtils.onCreate(activity, activity.getIntent(), sGameId, sWxAppId);
	}

	public static boolean WxIsInstalled() {
		return IxvatraAuthPayUtils.WxIsInstalled();
	}

	public static void login(Activity activity, IxvatraAuthListener listener) {
		IxvatraAuthPayUtils.setIxvatraAuthListener(listener);
		Intent intent = new Intent(activity, SdkActivity.class);
		intent.putExtra(IXVATRA_ACTIVITY_FUNCTION, IXVATRA_ACTIVITY_LOGIN);
		activity.startActivity(intent);
	}

	public static void WxLogin(Activity activity, IxvatraAuthListener listener) {
		IxvatraAuthPayUtils.setIxvatraAuthListener(listener);
		IxvatraAuthPayUtils.WxLogin(activity);
	}

	public static void Pay(Activity activity, String sOrderId, String sName, String sProductId, String sAmount, IxvatraPayListener listener) {
		IxvatraAuthPayUtils.setIxvatraPayListener(listener);
		Intent intent = new Intent(activity, SdkActivity.class);
		intent.putExtra(IXVATRA_ACTIVITY_FUNCTION, IXVATRA_ACTIVITY_PAY);
		intent.putExtra(IXVATRA_ACTIVITY_ORDER_ID, sOrderId);
		intent.putExtra(IXVATRA_ACTIVITY_PRODUCT_NAME, sName);
		intent.putExtra(IXVATRA_ACTIVITY_PRODUCTDESCRIBTION, sProductId);
		intent.putExtra(IXVATRA_ACTIVITY_PRICE, sAmount);
		activity.startActivity(intent);
	}

	public static void SetIxvatraToken(String sToken) {
		IxvatraAuthPayUtils.SetIxvatraToken(sToken);
	}

	public static void SetDeviceId(String sDeviceId) {
		IxvatraAuthPayUtils.SetDeviceId(sDeviceId);
	}
}
