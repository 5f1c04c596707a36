/*
 * Static wrapper around IxvatraAuthPaySdk that holds the app configuration, the platform ID and
 * token after login, one login listener and one purchase listener. setAppData must come before
 * onCreate, because onCreate hands the stored game ID and WeChat app ID to the SDK. The matching
 * listener must be set before login, WxLogin or Purchase, because their callbacks call it without
 * a null check. A purchase first posts to the web server through PurchaseDetailTask to get order
 * details, and then pays through IxvatraAuthPaySdk.Pay. The result reaches m_PurchaseCallback.
 */
package com.galnenia.chinasdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ixvatra.xiaoyouauthpaysdk.IxvatraAuthPaySdk;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraAuthListener;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraPayListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

//本jarを呼びます
public class ChinaSdkLapper {

	public interface PlatformListener {
		void onSuccesed(String message);
		void onError(String message);
	}

	private static String m_sGameId;
	private static String m_sWxAppId;
	private static String m_sDistributeCode;
	private static String m_sGalneniaWebServerUrl;
	private static String m_sPlatformToken;
	private static String m_sPlatformID;
	private static String m_sLogoFileName = "";
	private static String m_sNotifyURL = "";
	private static final String SERVER_URL_PURCHASE_NOTIFY_API = "purchase/";

	/**
	 * A single slot for each listener: each set call replaces the previous listener, and the
	 * latest listener gets all later results.
	 */
	private static PlatformListener m_LoginCallback;
	private static PlatformListener m_PurchaseCallback;
	
	/**
	 * Holds the full-screen logo view from onCreate until startPFLogo removes it.
	 */
	private static ImageView m_imageView;

	public static void onCreate(Activity activity) {
		if(m_sLogoFileName != "") {
			Debug.Log("Loading Logo: " + m_sLogoFileName);
			m_imageView = new ImageView(activity);
			InputStream is = null;
			try{
				is = activity.getResources().getAssets().open(m_sLogoFileName);
			}catch(IOException e){
				e.printStackTrace();
				Debug.Log("Load Logo faild: " + m_sLogoFileName);
			}
			Bitmap bmp = BitmapFactory.decodeStream(is);
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_imageView.setImageBitmap(bmp);
			m_imageView.setBackgroundColor(Color.WHITE);
			// The white, match-parent view covers the whole content area until startPFLogo removes
			// it.
			activity.addContentView(m_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Debug.Log("show Logo: " + m_sLogoFileName);
		}
		Debug.Log("onCreate IsDebug: " + Debug.IsDebug());
		// Reads the stored IDs, so without an earlier setAppData they are null.
		IxvatraAuthPaySdk.onCreate(activity, m_sGameId, m_sWxAppId, Debug.IsDebug());
	}

	//set Data
	public static void setAppData(ArrayList<Pair<String, String>> appData) {
		// A key missing from appData gives "", so a call without LogoFileName turns the logo off.
		m_sGameId               = getNameValueListData(appData, "GameId");
		m_sWxAppId              = getNameValueListData(appData, "WxAppId");
		m_sDistributeCode       = getNameValueListData(appData, "DistributionCode");
		m_sGalneniaWebServerUrl  = getNameValueListData(appData, "WebServerUrl");
		m_sLogoFileName         = getNameValueListData(appData, "LogoFileName");
		//set Destination notification URL
		m_sNotifyURL = m_sGalneniaWebServerUrl + SERVER_URL_PURCHASE_NOTIFY_API + m_sDistributeCode + "/";
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static boolean WxIsInstalled() {
		return IxvatraAuthPaySdk.WxIsInstalled();
	}

	//get data
	private static String getNameValueListData(ArrayList<Pair<String, String>> list, String name) {
		// A linear scan in which the first pair with a matching name wins when names repeat. With
		// no match it returns "", and a pair with a null first throws.
		Iterator<Pair<String, String>> iterator = list.iterator();
		while (iterator.hasNext()) {
			Pair<String, String> pair = iterator.next();
			if (pair.first.equals(name)) {
				return pair.second;
			}
		}
		return "";
	}

	//login
	public static void login(final Activity activity) {
		IxvatraAuthPaySdk.login(activity, new IxvatraAuthListener() {
			@Override
			public void onSuccesed(String sUid, String sToken) {
				// The ID and token are stored before the listener runs, so the listener can
				// already read them with getPlatformID and getPlatformToken.
				m_sPlatformID    = sUid;
				m_sPlatformToken = sToken;
				Debug.Log("Ixvatra PF SDK Login Success: uID = " + sUid);
				m_LoginCallback.onSuccesed(m_sPlatformID);
			}

			@Override
			public void onError(String message) {
				Debug.Log("Ixvatra PF SDK Login Error: " + message);
				m_LoginCallback.onError(message);
			}
		});
	}

	public static void setLoginListener(Activity activity, PlatformListener listener) {
		m_LoginCallback = listener;
	}

	public static void WxLogin(final Activity activity) {
		Debug.Log("ChinaSdkLapper.WxLogin");
		IxvatraAuthPaySdk.WxLogin(activity, new IxvatraAuthListener() {
			@Override
			public void onSuccesed(String sCode, String sMsg) {
				Debug.Log("WxLogin.WxLogin Success: sMsg = " + sMsg);
				// Unlike login, this path stores neither a platform ID nor a token.
				m_LoginCallback.onSuccesed(sCode);
			}

			@Override
			public void onError(String message) {
				Debug.Log("WxLogin.WxLogin Error: " + message);
				m_LoginCallback.onError(message);
			}
		});
	}

	public static void Purchase(final Activity activity, final String productTypeCode, final String sAppName, final String sAppUserName,
			final String sGalneniaId, final String sGalneniaToken, final String sAppExt1, final String sAppExt2, final boolean isFixed) {
		//First ask the Galnenia web server for the purchase detail with the order ID
		PurchaseDetailTask.newInstance().doRequest(activity, sGalneniaId, sGalneniaToken, m_sGalneniaWebServerUrl, productTypeCode, new PurchaseDetailListener() {
			@Override
			public void onGotPurchaseDetail(PurchaseDetail details) {
				// details is null when the request was cancelled or the response did not parse. An
				// empty order ID also counts as an error.
				if (details == null || !details.isValid()) {
					Debug.Log("onGotPurchaseDetail Get Purchase Detail Error");
					m_PurchaseCallback.onError("PurchaseDetailTask Get Purchase Detail Error.");
					return;
				}

				Debug.Log("onGotPurchaseDetail purchase ID = " + details.getOrderID());
				purchaseTask(activity, details, sAppName, sAppUserName, sGalneniaId, sAppExt1, sAppExt2, isFixed);
			}
		});
	}

	private static void purchaseTask(final Activity activity, final PurchaseDetail details, final String sAppName, final String sAppUserName, 
			String sGalneniaId, String sAppExt1, String sAppExt2, boolean isFixed) {
		
		String sProductID = details.getProductID();
		String sName;
		//Long product IDs are shortened to the part after the last dot
		if(sProductID.length() > 15){
			sName = sProductID.substring(sProductID.lastIndexOf(".") + 1, sProductID.length());
		}else{
			sName = sProductID;
		}

		//Pay
		IxvatraAuthPaySdk.Pay(activity, details.getOrderID(), sName, details.getProductID(), details.getMoneyAmount(), new IxvatraPayListener() {
			@Override
			public void onError(String message) {
				Debug.Log("payment onError: " + message);
				m_PurchaseCallback.onError("onError: " + message);
			}
			
			@Override
			public void onSuccesed(String paymentResult) {
				Debug.Log("payment success");
				m_PurchaseCallback.onSuccesed(paymentResult);
			}
		});
	}

	public static void setPurchaseListener(Activity activity, PlatformListener listener) {
		m_PurchaseCallback = listener;
	}

	public static void setDistributeCode(String sDistributeCode) {
		// m_sNotifyURL is not rebuilt here. It is derived only in setAppData.
		m_sDistributeCode = sDistributeCode;
	}

	public static String getDistributeCode() {
		return m_sDistributeCode;
	}

	public static void setGalneniaWebServerUrl(String sGalneniaWebServerUrl) {
		m_sGalneniaWebServerUrl = sGalneniaWebServerUrl;
	}

	public static String getGalneniaWebServerUrl() {
		return m_sGalneniaWebServerUrl;
	}

	public static String getPlatformToken() {
		return m_sPlatformToken;
	}

	public static String getPlatformID() {
		return m_sPlatformID;
	}

	public static void setPlatformID(String sPlatformID) {
		m_sPlatformID = sPlatformID;
	}

	public static void setPlatformToken(String sPlatformToken) {
		// The token is also handed to the Ixvatra SDK. setPlatformID does not do this.
		m_sPlatformToken = sPlatformToken;
		IxvatraAuthPaySdk.SetIxvatraToken(m_sPlatformToken);
	}

	public static void setDeviceId(String sDeviceId) {
		IxvatraAuthPaySdk.SetDeviceId(sDeviceId);
	}

	public static void startPFLogo(final Activity activity) {
		Debug.Log("start PF Logo");
		try {
			// Blocks the calling thread for 2000 ms before the logo is removed.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Debug.Log("Logo Sleep faild");
			e.printStackTrace();
		}

		if(m_imageView != null) {
			ViewGroup viewGroup = (ViewGroup)m_imageView.getParent();
			if(viewGroup != null) {
				viewGroup.removeView(m_imageView);
			}
			m_imageView.setImageDrawable(null);
			m_imageView = null;
		}
		Debug.Log("removed Logo");
		// Login starts even when no logo was shown, and a second call finds m_imageView null and
		// only logs in.
		ChinaSdkLapper.login(activity);
	}

	public static void loginTask(final Activity activity) {
	}
}
