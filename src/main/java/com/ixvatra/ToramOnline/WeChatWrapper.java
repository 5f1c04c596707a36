/*
 * Holds the one WeChat API object that Initial creates and that WxIsInstalled, WxLogin and WxPay
 * use, so Initial must run first. Login and pay requests are only sent to WeChat here. Their
 * outcomes come back through WxLoginResult and WxPayResult, which turn them into a string for
 * IxvatraSDK.CallbackUnity and then finish the activity they are given.
 */
package com.ixvatra.ToramOnline;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;

public class WeChatWrapper {
	private static Activity m_curActivity;
	
	private static String m_sWxAppId = "";
	private static IWXAPI m_WXapi;

	public static boolean Initial(Activity activity, String sAppId) {
		m_curActivity = activity;
		m_sWxAppId = sAppId;

		m_WXapi = WXAPIFactory.createWXAPI(activity, sAppId);
		// 将WeChat app註冊到微信
		boolean result = m_WXapi.registerApp(m_sWxAppId);
		Debug.Log("WeChatWrapper.Initial: WXapi.registerApp: sWxAppId = " + sAppId + ", result = " + result);
		
		return WxIsInstalled();
	}

	public static String getWxAppId() {
		return m_sWxAppId;
	}

	public static boolean WxIsInstalled() {
		boolean bIsInstalled = m_WXapi.isWXAppInstalled();
		Debug.Log("WeChatWrapper.WxIsInstalled = " + bIsInstalled);
		return bIsInstalled;
	}

	public static void WxLogin(Activity activity) {
		m_curActivity = activity;

    	// 允許LOGIN
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// Only the send result is logged; the login outcome arrives later through WxLoginResult.
		boolean ret = m_WXapi.sendReq(req);
		Debug.Log("WeChatWrapper.WxLogin: ret = " + ret);
	}

	public static void WxLoginResult(Activity activity, boolean bSuccess, String code, String sMsg) {
		Debug.Log("WeChatWrapper.WxLoginResult: bSuccess = " + bSuccess
				+ ", code = " + code + ", sMsg = " + sMsg);
		if(bSuccess) {
			IxvatraSDK.CallbackUnity(code);
		} else {
			// On success the raw code goes to Unity; on failure it is prefixed, so code "abc"
			// becomes "ERROR:abc".
			IxvatraSDK.CallbackUnity("ERROR:" + code);
		}
		activity.finish();
	}

	public static void WxPay(final Activity curActivity, String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
		Debug.Log("WeChatWrapper.WxPay: appid = " + appId);
		WeChatWrapper.m_curActivity = curActivity;

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId  = prepayId;
		req.nonceStr  = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = packageValue;
		req.sign = sign;

		// The send result is ignored, so Unity hears nothing until WxPayResult is called.
		m_WXapi.sendReq(req);
	}
	
	public static void WxPayResult(Activity activity, boolean bSuccess, String sMsg) {
		Debug.Log("WeChatWrapper.WxPayResult: bSuccess = " + bSuccess
				+ ", sMsg = " + sMsg);
		if(bSuccess) {
			// A success with no message reports "OK"; a failure always reports "ERROR" and
			// discards the message.
			if(sMsg == null || sMsg.isEmpty()) {
				sMsg = "OK";
			}
		} else {
			sMsg = "ERROR";
		}
		IxvatraSDK.CallbackUnity(sMsg);
		
		/* 支付完成后 關閉視窗 */
		activity.finish();
	}
}
