/*
 * Relays commands that arrive from Unity as a name plus loosely typed arguments to static methods
 * of ChinaGalneniaSdk, and answers property lookups by key. One lazily created instance holds the
 * Activity set through setCurrentActivity, and every SDK call that needs an Activity is given that
 * field. So setCurrentActivity should run before Init, WXLogin, Login or Pay. The listeners built
 * for Pay and Login have empty bodies, so their outcomes are not passed back to Unity through this
 * class.
 */
package com.galnenia.chinasdk;

import android.app.Activity;
import android.util.Pair;

import com.galnenia.chinasdk.utils.Debug;

import java.util.ArrayList;

public class UnityPaymentInterface {
	private static UnityPaymentInterface m_instance = null;
	/**
	 * Null until setCurrentActivity is called, and a null value is passed on as it is.
	 */
	private Activity m_CurrentActivity = null;
	//Current activity
	public void setCurrentActivity(Activity activity) {
		m_CurrentActivity = activity;
	}
	//Get object
	public static UnityPaymentInterface GetPaymentObject() {
		// The first call creates the instance and every later call returns that same object.
		if(m_instance == null) {
			m_instance = new UnityPaymentInterface();
		}
		return m_instance;
	}
	
	/**
	 * Commands are matched by exact, case-sensitive name. An unknown name only logs, and a null
	 * name throws NullPointerException at the first equals.
	 */
	public void UnityCallPayment(String function, Object... params) {
		Debug.Log("Call by Unity: " + function);
		if(function.equals("Init")) {
			Init(params);
		} else if(function.equals("WXLogin")) {
			WXLogin(params);
		} else if(function.equals("Login")) {
			Login(params);
		} else if(function.equals("Logout")) {
			// Logout is not handled
		} else if(function.equals("Pay")) {
			pay(params);
		} else if(function.equals("IxvaTraLogin")) {
			Debug.Log("UnityCallPayment.IxvaTraLogin: params.length = " + params.length);
			// Needs at least five String params, in the order SetGalneniaIDAndToken takes them.
			// Fewer params throws ArrayIndexOutOfBoundsException.
			ChinaGalneniaSdk.SetGalneniaIDAndToken((String)params[0], (String)params[1], (String)params[2], (String)params[3], (String)params[4]);
		}
	}
	
	private void WXLogin(Object[] params) {
		// Expects two String params, which are passed after the stored Activity.
		ChinaGalneniaSdk.WxLogin(m_CurrentActivity, (String)params[0],(String)params[1]);
	}

	private void pay(Object[] params) {
		// Both callbacks are empty, so a purchase success or error is dropped here.
		PurchaseResultListener pListener = new PurchaseResultListener() {
			@Override
			public void onFinished(String str) {
			}
			
			@Override
			public void onError(String str) {
			}
		};
		// With seven or more params, the first seven go to the seven-string Purchase overload.
		// With five or six params, only params[0] to params[4] are used, so a sixth is ignored.
		// Fewer than five throws ArrayIndexOutOfBoundsException, and displayLoading is always
		// true.
		if(params.length > 6) {
			ChinaGalneniaSdk.Purchase(m_CurrentActivity,
				(String)params[0],
				(String)params[1],
				(String)params[2],
				(String)params[3],
				(String)params[4],
				(String)params[5],
				(String)params[6],
				true,
				pListener);
		} else {
			ChinaGalneniaSdk.Purchase(m_CurrentActivity,
				(String)params[0],
				(String)params[1],
				(String)params[2],
				(String)params[3],
				(String)params[4],
				true,
				pListener);
		}
	}

	private void Init(Object[] params) {
		ArrayList<Pair<String, String>> appData = new ArrayList<Pair<String, String>>();
		// The keys used here match the names that ChinaSdkLapper.setAppData looks up. LogoFileName
		// is not among them.
		appData.add(new Pair<String, String>("DistributionCode", (String)params[0]));
		appData.add(new Pair<String, String>("WebServerUrl", (String)params[1] + "/"));
		appData.add(new Pair<String, String>("GameId", (String)params[2]));
		appData.add(new Pair<String, String>("WxAppId", (String)params[3]));
		ChinaGalneniaSdk.setAppData(appData);
		// The flag is true only for the exact string "true". "TRUE" or "1" give false, and a null
		// params[4] throws.
		ChinaGalneniaSdk.onCreate(m_CurrentActivity, ((String)params[4]).equals("true"));
		// Init reads params[0] to params[6], so it needs at least seven String arguments.
		ChinaGalneniaSdk.WxLoginInit((String)params[5], (String)params[6]);
	}
	//Login
	private void Login(Object[] params) {
		// The listener ignores login, logout and error, and the third argument is always false.
		ChinaGalneniaSdk.login(m_CurrentActivity, new LoginResultListener() {
			@Override
			public void onLogin(String str1, String str2) {}

			@Override
			public void onLogout() {}
			
			@Override
			public void onError(LoginErrorType type) {}
		}, false);
	}
	//Get platform and Galnenia properties
	public String UnityGetProperty(String key) {
		// The ID lookups log their values, but the token lookups log only the key.
		if(key.equals("PlatformID")) {
			Debug.Log("UnityGetProperty PlatformID = " + ChinaGalneniaSdk.getPlatformID());
			return ChinaGalneniaSdk.getPlatformID();
		} else if(key.equals("PlatformToken")) {
			Debug.Log("UnityGetProperty PlatformToken");
			return ChinaGalneniaSdk.getPlatformToken();
		} else if(key.equals("GalneniaID")) {
			Debug.Log("UnityGetProperty GalneniaID = " + ChinaGalneniaSdk.getGalneniaID());
			return ChinaGalneniaSdk.getGalneniaID();
		} else if(key.equals("GalneniaToken")) {
			Debug.Log("UnityGetProperty GalneniaToken");
			return ChinaGalneniaSdk.getGalneniaToken();
		}
		// Returned for any key other than the four recognised ones.
		return null;
	}
}
