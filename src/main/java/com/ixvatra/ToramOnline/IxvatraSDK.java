/*
 * Receives commands from Unity by name through UnityCall and hands each to a private handler. The
 * handlers store settings in static fields and forward wallet work to WeChatWrapper or
 * AliPayWrapper. Results return through CallbackUnity to the Unity object and method pair stored
 * most recently. GetInstance exists only to give Unity an object to call, since every field is
 * static. The activity must be set before any wallet command, WxInit must run before WxLogin, and
 * AliInit must run before AliPay.
 */
package com.ixvatra.ToramOnline;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;

public class IxvatraSDK {
    /**
     * Path segment that Init places between the server URL and the distribute code.
     */
    private final static String SERVER_URL_PURCHASE_NOTIFY_API = "purchase/"; // 通知URL

	private static IxvatraSDK m_instance;

	private static Activity m_curActivity;
	
	/**
	 * Overwritten by WxInit, WxLogin, WxPay, AliInit and AliPay, so a callback goes to whichever
	 * requester set it last.
	 */
	private static String m_UnityObjectName; // callback時に送信するUnityObject
	private static String m_UnityCallbackFunc; // callback時に送信するUnity function 名
	
	private static boolean m_isDebug = false;
	/**
	 * Stays false until WxInit gets a non-empty app id and WeChat reports it is installed; WxLogin
	 * does nothing while it is false.
	 */
	private static boolean m_isWxInstalled;
	
	private static String m_sGameId;
	
	private static String m_sChannelId;
	private static String m_sPlatformID; // 登录时回传的ID
	private static String m_sPlatformToken; // 登录时回传的token
	private static String m_sGalneniaID; // Server Auth登录时回传的ID
	private static String m_sGalneniaToken; // Server Auth登录时回传的token
	
	private static String m_sWxAppId;

	private static String m_sDeviceId;
	private static String m_sDistributeCode;
	private static String m_sGalneniaWebServerUrl;
	private static String m_sNotifyURL = "";

	/**
	 * Created on first call; because all state is static, any instance sees the same values.
	 */
	public static IxvatraSDK GetInstance() {
		if(IxvatraSDK.m_instance == null) {
			IxvatraSDK.m_instance = new IxvatraSDK();
		}
		return IxvatraSDK.m_instance;
	}

	public void SetCurrentActivity(Activity curActivity) {
		IxvatraSDK.m_curActivity = curActivity;
	}
	
	// 從UnityPlayer.UnitySendMessage取得呼叫的函數
	public void UnityCall(String functionName, Object...params) {
		Debug.Log("IxvatraSDK.UnityCall: " + functionName + ", params.length = " + params.length);
		// Unknown names are ignored. Parameters are positional and cast to String, so too few
		// arguments throw ArrayIndexOutOfBoundsException and a non-String argument throws
		// ClassCastException.
		if(functionName.equals("Init")) {
			Init(params);
		} else if(functionName.equals("WxInit")) {
			WxInit(params);
		} else if(functionName.equals("WxLogin")) {
			WxLogin(params);
		} else if(functionName.equals("WxPay")) {
			WxPay(params);
		} else if(functionName.equals("AliInit")) {
			AliInit(params);
		} else if(functionName.equals("AliPay")) {
			AliPay(params);
		} else if(functionName.equals("FinishLogin")) {
			FinishLogin(params);
		}
	}
	
	// UnityPlayer.UnitySendMessage呼叫Unity的函數
	public static void CallbackUnity(String callbackMsg) {
		Debug.Log("IxvatraSDK.CallbackUnity: msg = " + callbackMsg
				+ ", m_UnityObjectName = " + m_UnityObjectName + ", m_UnityCallbackFunc = " + m_UnityCallbackFunc);
    	UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityCallbackFunc, callbackMsg);
	}

	private static void Init(Object...params) {
		m_sDistributeCode = (String)params[0];
		m_sGalneniaWebServerUrl = (String)params[1];
		m_sGalneniaWebServerUrl += "/";
		m_sGameId = (String)params[2];
		// Debug mode turns on only for the exact lowercase text "true".
		m_isDebug = ((String)params[3]).equals("true");
		
		m_sNotifyURL = m_sGalneniaWebServerUrl + SERVER_URL_PURCHASE_NOTIFY_API + m_sDistributeCode + "/";
		Debug.Log("IxvatraSDK.Init: m_sDistributeCode = " + m_sDistributeCode +", m_sGalneniaWebServerUrl = " + m_sGalneniaWebServerUrl
				+", m_sGameId = " + m_sGameId + ", m_isDebug = " + m_isDebug);
	}

	private static void WxInit(Object...params) {
		m_sWxAppId = (String)params[0];
		m_UnityObjectName = (String)params[1];
		m_UnityCallbackFunc = (String)params[2];

		Debug.Log("IxvatraSDK.WxInit: m_sWxAppId = " + m_sWxAppId
				+ ", m_UnityObjectName = " + m_UnityObjectName + ", m_UnityCallbackFunc = " + m_UnityCallbackFunc);

		// An empty app id skips WeChat setup, so the installed flag keeps its previous value,
		// false at first.
		if(!"".equals(m_sWxAppId)) {
			m_isWxInstalled = WeChatWrapper.Initial(m_curActivity, m_sWxAppId);
		}
		// Always replies with "true" or "false", even when setup was skipped.
		CallbackUnity(Boolean.toString(m_isWxInstalled));
	}

	private static void WxLogin(Object...params) {
		Debug.Log("IxvatraSDK.WxLogin");
		if(!m_isWxInstalled)
			return;

		// The callback target is replaced only after the installed check, so a skipped login
		// leaves the previous target in place.
		m_UnityObjectName = (String)params[0];
		m_UnityCallbackFunc = (String)params[1];

		WeChatWrapper.WxLogin(m_curActivity);
	}

	private static void WxPay(Object...params) {
		m_UnityObjectName   = (String)params[0];
		m_UnityCallbackFunc = (String)params[1];

		String appId       = (String)params[2];
		String partnerId   = (String)params[3];
		String prepayId    = (String)params[4];
		String packValue   = (String)params[5];
		String nonceStr    = (String)params[6];
		String timeStamp   = (String)params[7];
		String sign        = (String)params[8];

		Debug.Log("IxvatraSDK.WxPay: partnerid = " + partnerId + ", appid = " + appId
				+ ", prepayid = "          + prepayId
				+ ", packValue = "         + packValue
				+ ", noncestr = "          + nonceStr
				+ ", timestamp = "         + timeStamp
				+ ", sign = "              + sign
				+ ", m_UnityObjectName = " + m_UnityObjectName + ", m_UnityCallbackFunc = " + m_UnityCallbackFunc);

		// Does not check the installed flag, and relies on the WeChat API object that WxInit
		// created.
		WeChatWrapper.WxPay(m_curActivity, appId, partnerId, prepayId, packValue, nonceStr, timeStamp, sign);
	}

	private static void AliInit(Object...params) {
		m_UnityObjectName   = (String)params[0];
		m_UnityCallbackFunc = (String)params[1];

		Debug.Log("IxvatraSDK.AliInit: m_UnityObjectName = " + m_UnityObjectName + ", m_UnityCallbackFunc = " + m_UnityCallbackFunc);

		// Hands over the activity that AliPay's payment task will use.
		AliPayWrapper.Initial(m_curActivity);
	}

	private static void AliPay(Object...params) {
		m_UnityObjectName   = (String)params[0];
		m_UnityCallbackFunc = (String)params[1];

		// Used as the order part of the payment string; AliPayWrapper appends the signature to it.
		String orderidAndPrice = (String)params[2];
		String sign = (String)params[3];

		Debug.Log("IxvatraSDK.AliPay: m_UnityObjectName = " + m_UnityObjectName + ", m_UnityCallbackFunc = " + m_UnityCallbackFunc
				+ ", orderid = " + orderidAndPrice
				+ ", sign = "    + sign);

		AliPayWrapper.AliPay(orderidAndPrice, sign);
	}

	/**
	 * Positions are fixed: 0 server ID, 1 server token, 2 platform ID, 3 platform token, 4 device
	 * ID.
	 */
	private static void FinishLogin(Object...params) {
		m_sGalneniaID = (String)params[0];
		m_sGalneniaToken = (String)params[1];
		m_sPlatformID = (String)params[2];
		m_sPlatformToken = (String)params[3];
		m_sDeviceId = (String)params[4];

		// tokens are not written to the log
		Debug.Log("IxvatraSDK.FinishLogin: m_sGalneniaID = " + m_sGalneniaID + ", m_sGalneniaToken = ***"
				+ ", m_sPlatformID = " + m_sPlatformID + ", m_sPlatformToken = ***"
				+ ", m_sDeviceId = " + m_sDeviceId);
	}
}
