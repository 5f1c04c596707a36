/*
 * Static facade that signs a player in with a phone number and password or verification code,
 * revalidates a stored session token, and runs Alipay and WeChat payments for one game. onCreate
 * must run first, because it sets the game id, the private storage folder, the auto-login config
 * and the WeChat API object that the later calls read. Account calls build a JSON body, encrypt it
 * with CryptAES, wrap it as {"gameid", "data"} and POST it through SdkHttpTask. Replies are parsed
 * into a user id and token, written to local files and reported to SdkActivity. Pay calls first
 * revalidate the token with a temporary auth listener, then fetch a server-made order and hand it
 * to the payment SDK. All state lives in static fields, so each new call replaces what an earlier
 * one set.
 */
package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvatra.xiaoyouauthpaysdk.SdkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IxvatraAuthPayUtils {

	/**
	 * Numeric game id as given to onCreate; every request sends it through Integer.parseInt as
	 * "gameid".
	 */
	private static String m_sGameId = "";
	/**
	 * Phone account of the current flow, set by the auth calls or read back by CheckLocalToken;
	 * ParserAuthResponse writes it to the token and account files.
	 */
	private static String m_sUserAccount = "";
	private static String m_sIxvatraId = "";
	/**
	 * Session token, loaded from the token file, set by SetIxvatraToken or replaced by each
	 * successful auth reply.
	 */
	private static String m_sIxvatraToken = "";
	/**
	 * Device id set from outside; when it is empty, UpdateToken falls back to the ANDROID_ID from
	 * GetDeviceId.
	 */
	private static String m_sDeviceId = "";
	/**
	 * Folder under the app's files dir that holds the token and account files; null until onCreate
	 * runs.
	 */
	private static File m_fIxvatraDir;
	/**
	 * In-memory game config holding the auto-login flag; LoadLocalConfig fills it, and
	 * SaveLocalConfig persists it.
	 */
	private static JSONObject m_Config;
	private static Intent m_MainIntent;
	/**
	 * Most recent HTTP task; each request overwrites it, and its callbacks set it back to null
	 * once they finish.
	 */
	private static SdkHttpTask m_SdkHttpTask;
	/** wechat pay param */
	private static IWXAPI m_WXapi;
	private static String m_sWxAppId = "";
	/**
	 * Activity that receives the single pay outcome; set by the pay entry points and cleared by
	 * PayResult after one report.
	 */
	private static SdkActivity m_SdkActivity;
	/**
	 * Auth listener; AliPay and WxPay replace it with their own chaining listener, and
	 * InformLoginSuccess, ValidateAuthError and UserCancel clear it after firing.
	 */
	private static IxvatraAuthListener m_IxvatraAuthListener;
	private static IxvatraPayListener m_IxvatraPayListener;
	private static Activity m_currentActivity;

	public static interface IxvatraListener {
		public void onError(String sError);
	}

	public static interface IxvatraAuthListener extends IxvatraListener {
		/**
		 * InformLoginSuccess passes the user id and token here, while WxLoginResult passes the
		 * WeChat code and message.
		 */
		public void onSuccesed(String sFlag, String sMsg);
	}

	public static interface IxvatraPayListener extends IxvatraListener {
		public void onSuccesed(String sFlag);
	}
	
	/**
	 * Receives the outcome of the checkMobile request: false only when the server answers
	 * "SUCCESS", true for every other reply, a cancel, a parse failure or a non-numeric stored
	 * account.
	 */
	public static interface InitNeeUpdateVerifyCodeListener {
		public void initSuc(boolean checked);
	}

	public static void setIxvatraAuthListener(IxvatraAuthListener listener) {
		m_IxvatraAuthListener = listener;
	}

	public static void setIxvatraPayListener(IxvatraPayListener listener) {
		m_IxvatraPayListener = listener;
	}

	/**
	 * Forwards an error code to the activity; the cast fails for any activity that is not an
	 * SdkActivity, and that exception is only printed, so the code is then lost apart from the
	 * log.
	 */
	private static void onError(Activity activity, String sCode) {
		Debug.Log("onError =" + sCode);
		try {
			((SdkActivity) activity).onError(sCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any other call here, since the storage folder, config, game id and WeChat
	 * API object are all set here. Config loading reads the app files dir, so it works even if
	 * mkdirs fails.
	 */
	public static void onCreate(Activity activity, Intent main,
			String sWebGameId, String sWxAppId) {
		Debug.Log("onCreate");
		m_MainIntent = main;
		m_sGameId = sWebGameId;
		/** create folder, private to the app, as the account and token files are kept there */
		m_fIxvatraDir = new File(activity.getFilesDir()
				.getAbsolutePath() + XY_Constants.IXVATRA_PATH);
		Debug.Log("onCreate: m_fIxvatraDir = " + m_fIxvatraDir.getPath());
		if (!m_fIxvatraDir.exists()) {
			boolean bRet = m_fIxvatraDir.mkdirs();
			Debug.Log("onCreate: mkdir = " + bRet);
		}
		/** load config */
		LoadLocalConfig(activity);
		/** wechat pay */
		m_sWxAppId = sWxAppId;
		// The WeChat API is created and registered once here; WxIsInstalled, WxLogin and WxPayTask
		// all use this instance.
		m_WXapi = WXAPIFactory.createWXAPI(activity, m_sWxAppId);
		boolean bRet = m_WXapi.registerApp(m_sWxAppId);
		Debug.Log("WXapi: handleIntent result = " + bRet);
		Debug.Log("WXapi: registerApp = " + m_sWxAppId);
	}

	/**
	 * Requires onCreate to have run, because m_WXapi is only assigned there.
	 */
	public static boolean WxIsInstalled() {
		boolean bRet = m_WXapi.isWXAppInstalled();
		Debug.Log("WxIsInstalled = " + bRet);
		return bRet;
	}

	/**
	 * Returns true only when the config allows auto-login and the token file gave a non-empty
	 * token. Validation then runs asynchronously through UpdateToken, so true means a check was
	 * started, not that it succeeded. The result arrives later via ParserAuthResponse.
	 */
	public static boolean AutoLogin(Activity activity) {
		boolean res = false;
		if (CheckConfigAutoLogin()) {
			CheckLocalToken();
			/** not first time login */
			if (m_sIxvatraToken.length() > 0) {
				UpdateToken(activity);
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Walks the string from its last char to its first and rejects on the first non-digit, so
	 * "138a" fails at 'a' at once; null or "" returns false before the loop.
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) return false;
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * Checks the account saved in the token file, not one passed in, so CheckLocalToken runs first
	 * to load m_sUserAccount. A stored account that is not all digits answers true at once without
	 * any request.
	 */
	public static void initNeeUpdateVerifyCode(final Activity activity,final InitNeeUpdateVerifyCodeListener initNeeUpdateVerifyCodeListener){
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ "checkMobile";
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			CheckLocalToken();
			
			if(!isNumeric(m_sUserAccount)){
				initNeeUpdateVerifyCodeListener.initSuc(true);
				return;
			}
			
			JSONObject currencyData = new JSONObject();
			// The phone is sent as a JSON number, so it must parse as a long.
			currencyData.put("mobilephone", Long.parseLong(m_sUserAccount));
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
			initNeeUpdateVerifyCodeListener.initSuc(true);
		}
		// Same reply mapping as initNeeUpdateVerifyCodeBeforeLogin: only result "SUCCESS" yields
		// false.
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String sResultString = jsonResponse.getString("result");
					if(sResultString.equals("SUCCESS")){
						initNeeUpdateVerifyCodeListener.initSuc(false);
					}else{
						initNeeUpdateVerifyCodeListener.initSuc(true);
					}
				} catch (JSONException e) {
					initNeeUpdateVerifyCodeListener.initSuc(true);
					e.printStackTrace();
				}
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
				initNeeUpdateVerifyCodeListener.initSuc(true);
			}
		}, jsonPostData, sUrl);
	}
	
	/**
	 * Same checkMobile request as initNeeUpdateVerifyCode, but for a phone the caller supplies, so
	 * it works before any account has been stored.
	 */
	public static void initNeeUpdateVerifyCodeBeforeLogin(String theMobilephone, final Activity activity,final InitNeeUpdateVerifyCodeListener initNeeUpdateVerifyCodeListener){
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ "checkMobile";
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			JSONObject currencyData = new JSONObject();
			currencyData.put("mobilephone", Long.parseLong(theMobilephone));
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
			initNeeUpdateVerifyCodeListener.initSuc(true);
		}
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String sResultString = jsonResponse.getString("result");
					if(sResultString.equals("SUCCESS")){
						initNeeUpdateVerifyCodeListener.initSuc(false);
					}else{
						initNeeUpdateVerifyCodeListener.initSuc(true);
					}
				} catch (JSONException e) {
					initNeeUpdateVerifyCodeListener.initSuc(true);
					e.printStackTrace();
				}
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
				initNeeUpdateVerifyCodeListener.initSuc(true);
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Persists the current config before the request, so an auto-login change made with
	 * ChangeConfigAutoLogin is saved on each login attempt. The reply goes to ParserAuthResponse,
	 * which stores the token under m_sUserAccount, so that field must be set before the request is
	 * sent.
	 */
	public static void Login(Activity activity, String sAccount, String sPwd,String verifyCode) {
		SaveLocalConfig(activity);
		m_sUserAccount = sAccount;
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_LOGIN;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			/** create the data sub-node and encryption */
			JSONObject currencyData = new JSONObject();
			currencyData.put("mobilephone", Long.parseLong(sAccount));
			currencyData.put("userpwd", sPwd);
			// A null verify code is sent as an empty string, so the key is always present in the
			// payload; ChangePassword relies on this when it logs in again with null.
			if(verifyCode!=null){
				currencyData.put("verifycode", verifyCode);
			}else{
				currencyData.put("verifycode", "");
			}
			// ANDROID_ID is always used here, even when SetDeviceId has given another id.
			currencyData.put("deviceid", GetDeviceId(activity));
			// Inner fields are encrypted with the shared key, and only gameid stays in plain text
			// in the outer body.
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("Login postParams = " + jsonPostData);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("Login onResponse=" + response);
				ParserAuthResponse(activity, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Asks the server to send a verification code to the phone. The reply is handled here rather
	 * than in ParserAuthResponse, because no token comes back. Only the results "SUCCESS" and
	 * "FAIL" trigger a callback; any other value is just logged.
	 */
	public static void GetVerification(Activity activity, String sAccount) {
		Debug.Log("GetVerification");
		m_sUserAccount = sAccount;
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_GET_VERIFICATION;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			/** create the data sub-node and encryption */
			JSONObject currencyData = new JSONObject();
			currencyData.put("mobilephone", Long.parseLong(sAccount));
			Debug.Log("GetVerification encodeParams = " + currencyData);
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("GetVerification postParams = " + jsonPostData);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("GetVerification onResponse=" + response);
				// An empty or null body is reported as code "106", the same code
				// ParserAuthResponse uses.
				if (response == null || response.length() == 0) {
					Debug.Log("GetVerification null");
					onError(activity, "106");
					return;
				}
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String sResultString = jsonResponse.getString("result");
					Debug.Log("GetVerification =" + sResultString);
					if (sResultString.equals("SUCCESS")) {
						try {
							((SdkActivity) activity).onGetVerification(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (sResultString.equals("FAIL")) {
						onError(activity, jsonResponse.getString("errcode"));
						Debug.Log("GetVerification onResponse ErrorCode ="
								+ jsonResponse.getString("errcode"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Registers a new phone account; a successful reply is handled like a login, so the new token
	 * is stored and onLoginSuccess fires.
	 */
	public static void NewRegister(Activity activity, String sAccount,
			String sPwd, String verifyCode) {
		Debug.Log("NewRegister");
		SaveLocalConfig(activity);
		m_sUserAccount = sAccount;
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_REGISTER;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			/** create the data sub-node and encryption */
			JSONObject currencyData = new JSONObject();
			currencyData.put("mobilephone", Long.parseLong(sAccount));
			currencyData.put("userpwd", sPwd);
			currencyData.put("deviceid", GetDeviceId(activity));
			currencyData.put("verifycode", verifyCode);
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			Debug.Log("NewRegister sEncryption = " + sEncryption);
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("NewRegister postParams = " + jsonPostData);
		Debug.Log("NewRegister url = " + sUrl);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("NewRegister onResponse=" + response);
				ParserAuthResponse(activity, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Resets the password with a verification code. On success it calls Login with the same
	 * account and new password, so the caller gets a normal login outcome instead of a separate
	 * reply.
	 */
	public static void ChangePassword(Activity activity, String sAccount,
			String sPwd, final String verifyCode) {
		Debug.Log("ChangePassword");

		SaveLocalConfig(activity);
		m_sUserAccount = sAccount;
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_CHANGE_PASSWORD;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			/** create the data sub-node and encryption */
			JSONObject currencyData = new JSONObject();
			currencyData.put("mobilephone", Long.parseLong(sAccount));
			currencyData.put("userpwd", sPwd);
			currencyData.put("verifycode", verifyCode);
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			Debug.Log("ChangePassword sEncryption = " + sEncryption);
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("ChangePassword postParams = " + jsonPostData);
		Debug.Log("ChangePassword url = " + sUrl);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("ChangePassword onResponse=" + response);
				if (response == null || response.length() == 0) {
					Debug.Log("ChangePassword null");
					onError(activity, "106");
					return;
				}
				try {
					JSONObject jsonResponse = new JSONObject(response);
					String sResultString = jsonResponse.getString("result");
					Debug.Log("ChangePassword =" + sResultString);
					if (sResultString.equals("SUCCESS")) {
						Debug.Log("ChangePassword Success");
						// Passing null as the verify code makes Login send an empty "verifycode".
						Login(activity, sAccount, sPwd, null);
					} else if (sResultString.equals("FAIL")) {
						onError(activity, jsonResponse.getString("errcode"));
						Debug.Log("ChangePassword onResponse ErrorCode ="
								+ jsonResponse.getString("errcode"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Sets the token that the next UpdateToken call will send, without writing it to the token
	 * file.
	 */
	public static void SetIxvatraToken(String sToken) {
		m_sIxvatraToken = sToken;
		Debug.Log("SetIxvatraToken");
	}

	/**
	 * Overrides the device id used by UpdateToken only; Login and NewRegister still send
	 * ANDROID_ID.
	 */
	public static void SetDeviceId(String sDeviceId) {
		m_sDeviceId = sDeviceId;
		Debug.Log("SetDeviceId deviceId = " + m_sDeviceId);
	}

	/**
	 * Sends the current token for validation. AutoLogin calls it after loading the token file, and
	 * AliPay and WxPay call it before every payment. Any gameid or token change must happen before
	 * this call, because the payload is built at once.
	 */
	private static void UpdateToken(final Activity activity) {
		Debug.Log("UpdateToken");
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_VALIDATE;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		String sEncryption = "";
		try {
			/** create the data sub-node and encryption */
			JSONObject currencyData = new JSONObject();
			currencyData.put("token", m_sIxvatraToken);
			// An empty m_sDeviceId means SetDeviceId was never used, so ANDROID_ID is sent
			// instead.
			if (!"".equals(m_sDeviceId)) {
				currencyData.put("deviceid", m_sDeviceId);
			} else {
				currencyData.put("deviceid", GetDeviceId(activity));
			}
			sEncryption = CryptAES.AES_Encrypt(
					XY_Constants.IXVATRA_ENCRYPTION_KEY, currencyData.toString());
			jsonPostData.put("gameid", Integer.parseInt(m_sGameId));
			jsonPostData.put("data", sEncryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("UpdateToken postParams = " + jsonPostData);
		Debug.Log("UpdateToken url = " + sUrl);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("UpdateToken onResponse=" + response);
				ParserAuthResponse(activity, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Shared reply handler for login, register and token validation. On "SUCCESS" the "data" field
	 * is decrypted to JSON holding "userid" and "token". If decryption fails the string stays
	 * empty, new JSONObject("") throws, and the outer catch reports "106". On "FAIL" the server
	 * errcode goes to both onError and onValidateAuthError. Any other result does nothing.
	 */
	private static void ParserAuthResponse(Activity activity, String response) {
		Debug.Log("ParserAuthResponse =" + response);
		if (response == null || response.length() == 0) {
			Debug.Log("ParserAuthResponse null");
			onError(activity, "106");
			return;
		}
		try {
			JSONObject jsonResponse = new JSONObject(response);
			String sResultString = jsonResponse.getString("result");
			Debug.Log("ParserAuthResponse =" + sResultString);
			if (sResultString.equals("SUCCESS")) {
				String sDataString = "";
				try {
					sDataString = CryptAES.AES_Decrypt(
							XY_Constants.IXVATRA_ENCRYPTION_KEY,
							jsonResponse.getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject jsonData = new JSONObject(sDataString);
				m_sIxvatraId = jsonData.getString("userid");
				m_sIxvatraToken = jsonData.getString("token");
				/** save local token */
				/** if parser fail, will go to catch */
				AddLocalAccount(m_sUserAccount);
				// Overwrites the token file with the account and token, which CheckLocalToken and
				// AutoLogin read back next time.
				WriteLocalToken(m_sUserAccount, m_sIxvatraToken);
				try {
					((SdkActivity) activity).onLoginSuccess(m_sIxvatraId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sResultString.equals("FAIL")) {
				onError(activity, jsonResponse.getString("errcode"));
				Debug.Log("ParserAuthResponse onResponse ErrorCode ="
						+ jsonResponse.getString("errcode"));
				((SdkActivity) activity).onValidateAuthError(jsonResponse.getString("errcode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(activity, "106");
			((SdkActivity) activity).onValidateAuthError("106");
		}
	}

	/**
	 * Reads the token file, stored as "account,token", and splits it at the first comma.
	 * "138000,abc" gives account "138000" and token "abc". A missing file, empty content or no
	 * comma makes indexOf return -1, and substring(0, -1) throws, so the file is deleted and both
	 * fields keep their old values. The token may itself contain commas, since only the first one
	 * splits.
	 */
	private static void CheckLocalToken() {
		Debug.Log("CheckLocalToken");
		File tokenFile = new File(m_fIxvatraDir, XY_Constants.IXVATRA_TOKEN_FILE);
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(tokenFile), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		try {
			m_sUserAccount = builder.toString().substring(0,
					builder.toString().indexOf(","));
			m_sIxvatraToken = builder.toString().substring(
					builder.toString().indexOf(",") + 1);
		} catch (Exception e) {
			Debug.Log("CheckLocalToken Read File Fail, delete file: "
					+ tokenFile.getPath());
			tokenFile.delete();
		}
	}

	/**
	 * Replaces the whole token file with "user,token", the format CheckLocalToken parses. Write
	 * errors are silently dropped.
	 */
	private static void WriteLocalToken(String sUser, String sToken) {
		Debug.Log("WriteLocalToken Account = " + sUser);
		File tokenFile = new File(m_fIxvatraDir, XY_Constants.IXVATRA_TOKEN_FILE);
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(tokenFile);
			writer.write(sUser.getBytes());
			writer.write(',');
			writer.write(sToken.getBytes());
			writer.flush();
		} catch (Exception e) {
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Parses the account file, stored as names each followed by a comma. "a,b,c," yields [a, b,
	 * c], and text after the last comma is ignored. Because the loop needs a comma past index 0,
	 * an empty entry such as a leading "," ends parsing there. A missing file yields an empty
	 * list.
	 */
	public static ArrayList<String> CheckLocalAccount() {
		ArrayList<String> al = new ArrayList<String>();
		Debug.Log("CheckLocalAccount");
		File accountFile = new File(m_fIxvatraDir,
				XY_Constants.IXVATRA_ACCOUNT_FILE);
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(accountFile), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		/** accounts are stored as "a,b,c," */
		int nStart = builder.indexOf(",");
		while (nStart > 0) {
			al.add(builder.substring(0, nStart));
			builder = builder.delete(0, nStart + 1);
			nStart = builder.indexOf(",");
		}
		return al;
	}

	/**
	 * Appends the account plus a comma unless it is null, empty or already listed, so each account
	 * appears once and the list keeps first-login order.
	 */
	public static void AddLocalAccount(String sAccount) {
		if (sAccount == null || sAccount.equals("")) {
			return;
		}
		Debug.Log("AddLocalAccount Acoount = " + sAccount);
		ArrayList<String> al = CheckLocalAccount();
		if (al.contains(sAccount)) {
			return;
		}
		File accountFile = new File(m_fIxvatraDir, XY_Constants.IXVATRA_ACCOUNT_FILE);
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(accountFile, true);
			writer.write(sAccount.getBytes());
			writer.write(',');
			writer.flush();
		} catch (Exception e) {
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the JSON config from the app files dir itself, not from the Ixvatra folder. A missing
	 * or empty file produces a new config with auto-login set to true, which is only in memory
	 * until SaveLocalConfig writes it. Unparsable content leaves m_Config unchanged, because the
	 * exception is only printed.
	 */
	private static void LoadLocalConfig(Activity activity) {
		File filePath = activity.getFilesDir();
		File configFile = new File(filePath, XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		Debug.Log("LoadLoacalConfig: " + filePath.getPath()
				+ XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(configFile), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			Debug.Log("LoadLoacalConfig: Read Config Failed = "
					+ filePath.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		try {
			Debug.Log("LoadLoacalConfig: data = " + builder);
			if (builder.length() > 0) {
				m_Config = new JSONObject(builder.toString());
				Debug.Log("LoadLoacalConfig: Config = " + m_Config.toString());
			} else {
				Debug.Log("LoadLoacalConfig: New Config");
				m_Config = new JSONObject();
				m_Config.put(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the config only when it has at least one key, then reloads it so m_Config reflects
	 * what is on disk. If the write fails, the reload reads back the previous file.
	 */
	private static void SaveLocalConfig(Activity activity) {
		if (m_Config == null || m_Config.length() == 0) {
			return;
		}
		File filePath = activity.getFilesDir();
		File configFile = new File(filePath, XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		Debug.Log("SaveLoacalConfig: " + filePath.getPath()
				+ XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		Debug.Log("SaveLoacalConfig: " + m_Config.toString());
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(configFile);
			writer.write(m_Config.toString().getBytes());
			writer.flush();
		} catch (Exception e) {
			Debug.Log("SaveLoacalConfig: Save Config Failed = "
					+ filePath.getPath() + XY_Constants.IXVATRA_GAME_CONFIG_FILE);
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				Debug.Log("SaveLoacalConfig: close Config Failed = "
						+ filePath.getPath()
						+ XY_Constants.IXVATRA_GAME_CONFIG_FILE);
			}
		}
		LoadLocalConfig(activity);
	}

	/**
	 * Returns false when the config is absent, empty or lacks a boolean under the auto-login key,
	 * so a bad config never triggers AutoLogin.
	 */
	public static Boolean CheckConfigAutoLogin() {
		Boolean bRet = false;
		if (m_Config == null || m_Config.length() == 0) {
			return bRet;
		}
		try {
			bRet = m_Config.getBoolean(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Changes the flag in memory only; it reaches the file on the next SaveLocalConfig, which runs
	 * at the start of Login, NewRegister and ChangePassword. It does nothing while the config is
	 * empty.
	 */
	public static void ChangeConfigAutoLogin(boolean bAutoLogin) {
		if (m_Config == null || m_Config.length() == 0) {
			return;
		}
		try {
			m_Config.put(XY_Constants.IXVATRA_GAME_CONFIG_AUTOLOGIN, bAutoLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the platform's ANDROID_ID, which login and register always send as "deviceid".
	 */
	private static String GetDeviceId(Activity activity) {
		Debug.Log("GetDeviceId");
		String sDeviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Debug.Log("GetAndroidId = " + sDeviceId);
		return sDeviceId;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////// wechat login
	// ////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////
	public static void WxLogin(Activity activity) {
		Debug.Log("IxvatraAuthPayUtils.WxLogin");
		m_currentActivity = activity;

		// Starts a WeChat OAuth request with the userinfo scope; the outcome is not handled here
		// but passed later to WxLoginResult.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";

		m_WXapi.sendReq(req);
	}

	/**
	 * Relays a WeChat login outcome to the current auth listener without clearing it, unlike
	 * InformLoginSuccess and ValidateAuthError, which clear it.
	 */
	public static void WxLoginResult(Activity activity, boolean bSuccess,
			String sCode, String sMsg) {
		Debug.Log("IxvatraAuthPayUtils.WxLoginResult: bSuccess = " + bSuccess
				+ ", sMsg = " + sMsg);
		if (bSuccess) {
			if (m_IxvatraAuthListener != null)
				m_IxvatraAuthListener.onSuccesed(sCode, sMsg);
		} else {
			if (m_IxvatraAuthListener != null)
				m_IxvatraAuthListener.onError(sMsg);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////// alipay call
	// ////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////
	public static void AliPay(final Activity activity, final String sOrderId,
			final String sProductName, final String sProductDescription,
			final String sPrice) {
		Debug.Log("AliPay");
		m_SdkActivity = (SdkActivity) activity;
		m_IxvatraAuthListener = new IxvatraAuthListener() {
			@Override
			public void onSuccesed(String sFlag, String sMsg) {
				getAliOrderInfo(activity, sOrderId, sProductName,
						sProductDescription, sPrice);
			}

			@Override
			public void onError(String sError) {
				PayResult(false, "Update Token Failed");
				if (m_IxvatraPayListener != null) {
					m_IxvatraPayListener.onError("Update Token Failed");
				}
			}
		};
		UpdateToken(activity);
	}

	/**
	 * Combines the order string with the server signature into Alipay's pay info. The sign is
	 * URL-encoded and quoted, for example order + &sign="..."&sign_type="RSA". PayTask.pay blocks,
	 * so it runs on a new thread and sends its raw result to m_Handler on the main looper.
	 */
	private static void AliPayTask(Activity activity, String sOrder,
			String sSign) {
		try {
			m_SdkActivity = (SdkActivity) activity;
		} catch (Exception e) {
			Debug.Log("AliPayTask: activity casting failed");
			e.printStackTrace();
		}
		String sEncodeSign = "";
		try {
			sEncodeSign = URLEncoder.encode(sSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String sPayInfo = sOrder + "&sign=\"" + sEncodeSign
				+ "\"&sign_type=\"RSA\"";
		Debug.Log("AliPayTask: payInfo = " + sPayInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// call the pay interface in network and return the results of
				// the payment
				String result = alipay.pay(sPayInfo, true);
				Debug.Log("AliPayTask: result = " + result);
				Message msg = new Message();
				msg.what = XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG;
				msg.obj = result;
				m_Handler.sendMessage(msg);
			}
		};
		// pay in new thread
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds the Alipay order fields and sends them to the server to be signed. Sorting by name
	 * puts "_input_charset" first, since '_' sorts before lowercase letters, and "total_fee" last.
	 * The same sorted pairs become both the JSON body and the quoted order string that AliPayTask
	 * signs. out_trade_no joins game id, user id, product and order id, for example
	 * "12-345-gem-9".
	 */
	private static void getAliOrderInfo(final Activity activity, String sOrderId,
			String sProductName, String sProductDescription, String sPrice) {
		Debug.Log("getAliOrderInfo");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("partner",
				XY_Constants.IXVATRA_ALI_PARTNER));
		params.add(new BasicNameValuePair("seller_id",
				XY_Constants.IXVATRA_ALI_SELLER));
		params.add(new BasicNameValuePair("out_trade_no", m_sGameId + "-"
				+ m_sIxvatraId + "-" + sProductName + "-" + sOrderId));
		params.add(new BasicNameValuePair("subject", sProductName));
		params.add(new BasicNameValuePair("body", sProductDescription));
		params.add(new BasicNameValuePair("total_fee", sPrice));
		params.add(new BasicNameValuePair("notify_url",
				XY_Constants.IXVATRA_ALI_NOTIFY_URL));
		params.add(new BasicNameValuePair("service", "mobile.securitypay.pay"));
		params.add(new BasicNameValuePair("payment_type", "1"));
		params.add(new BasicNameValuePair("_input_charset", "utf-8"));
		// 未付款交易的超时时间：30分钟
		params.add(new BasicNameValuePair("it_b_pay", "30m"));

		// The order string must be in this sorted order, since the server signs the same fields
		// and the signature has to match the string sent to Alipay.
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		JSONObject jsonPostData = new JSONObject();
		String sOrderInfo = "";
		try {
			for (int i = 0; i < params.size(); i++) {
				jsonPostData.put(params.get(i).getName(), params.get(i)
						.getValue());
				sOrderInfo += params.get(i).getName() + "=\""
						+ params.get(i).getValue()
						+ (i < params.size() - 1 ? "\"&" : "\"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_ALI_SIGN;
		final String sOrder = sOrderInfo;

		Debug.Log("getAliOrderInfo: orderInfo = " + sOrderInfo);
		Debug.Log("getAliOrderInfo: url = " + sUrl);
		Debug.Log("getAliOrderInfo: postParams = " + jsonPostData);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("getAliOrderInfo onResponse=" + response);
				String sSignString = "";
				if (response != null) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						sSignString = jsonResponse.getString("sign");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null reply leaves the sign empty, so the branch below also runs; PayResult
					// has already cleared m_SdkActivity by then, so only this first failure
					// reaches the activity.
					PayResult(false, "getAliOrderInfo response = " + response);
				}

				if (sSignString.length() > 0) {
					AliPayTask(activity, sOrder, sSignString);
				} else {
					PayResult(false, "getAliOrderInfo no sign");
					if (m_IxvatraPayListener != null) {
						m_IxvatraPayListener.onError("Ali Sign failed");
					}
				}
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				PayResult(false, "OnCancel");
				if (m_IxvatraPayListener != null) {
					m_IxvatraPayListener.onError("Ali Sign failed");
				}
				m_SdkHttpTask = null;
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Bound to the main looper, so pay results from the Alipay worker thread reach SdkActivity and
	 * the pay listener on the UI thread.
	 */
	private static Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG: {
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				String resultMsg = payResult.getMemo();
				// 判断resultStatus 为“9000”则代表 支付成功
				if (resultStatus.equals("9000")) {
					PayResult(true, resultMsg);
					if (m_IxvatraPayListener != null) {
						m_IxvatraPayListener.onSuccesed(resultStatus + resultMsg);
					}
				} else {
					// Status "8000" and every other non-"9000" status lead to the same failure
					// calls; the listener gets the status code joined with the memo.
					if (resultStatus.equals("8000")) {
						PayResult(false, resultMsg);
						if (m_IxvatraPayListener != null) {
							m_IxvatraPayListener.onError(resultStatus + resultMsg);
						}
					} else {
						PayResult(false, resultMsg);
						if (m_IxvatraPayListener != null) {
							m_IxvatraPayListener.onError(resultStatus + resultMsg);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////// wechat pay call
	// ////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public static void WxPay(final Activity activity, final String sOrderId,
			final String sProductName, final String sProductDescription,
			final String sPrice) {
		Debug.Log("WxPay");
		m_SdkActivity = (SdkActivity) activity;
		m_IxvatraAuthListener = new IxvatraAuthListener() {
			@Override
			public void onSuccesed(String sFlag, String sMsg) {
				getWxOrder(activity, sOrderId, sProductName,
						sProductDescription, sPrice);
			}

			@Override
			public void onError(String sError) {
				Debug.Log("WxPay.m_IxvatraAuthListener.onError: sError = "
						+ sError);
				PayResult(false, "Update Token Failed");
				if (m_IxvatraPayListener != null) {
					m_IxvatraPayListener.onError("Update Token Failed");
				}
			}
		};
		UpdateToken(activity);
	}

	/**
	 * Requests a WeChat unified order from the server; the body is plain JSON, unlike the
	 * encrypted auth requests. "attach" carries game, user and product, for example
	 * "gameid:12|userid:345|pid:gem". The reply goes straight to WxPayTask.
	 */
	private static void getWxOrder(final Activity activity,
			final String sOrderId, final String sProductName,
			final String sProductDescription, final String sPrice) {
		/** get url for specified item */
		String sUrl = XY_Constants.IXVATRA_SERVER_URL
				+ XY_Constants.IXVATRA_SERVER_API_WX_ORDER;
		/** create post data in json */
		JSONObject jsonPostData = new JSONObject();
		try {
			jsonPostData.put("appid", m_sWxAppId);
			jsonPostData.put("out_trade_no", sOrderId);
			jsonPostData.put("body", sProductName);
			jsonPostData.put("detail", sProductDescription);
			jsonPostData.put("total_fee", sPrice);
			jsonPostData.put("attach", "gameid:" + m_sGameId + "|userid:"
					+ m_sIxvatraId + "|pid:" + sProductName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Debug.Log("WxPay: url = " + sUrl);
		Debug.Log("WxPay: postParams = " + jsonPostData);
		m_SdkHttpTask = new SdkHttpTask(activity);
		m_SdkHttpTask.doPost(new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				Debug.Log("getWxOrder onResponse=" + response);
				WxPayTask(activity, response);
				m_SdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				m_SdkHttpTask = null;
				PayResult(false, "OnCancel");
				if (m_IxvatraPayListener != null) {
					m_IxvatraPayListener.onError("Wx Unified Order failed");
				}
			}
		}, jsonPostData, sUrl);
	}

	/**
	 * Turns the server's order reply into a WeChat PayReq. A reply without "retcode" is read as a
	 * prepay order, and one with it as an error whose "retmsg" is shown. Any missing key throws
	 * and lands in the catch, which reports failure. If m_WXapi was never created, it returns
	 * without reporting anything.
	 */
	private static void WxPayTask(Activity activity, String sData) {
		try {
			m_SdkActivity = (SdkActivity) activity;
		} catch (Exception e) {
			Debug.Log("WxPayTask: activity casting failed");
			e.printStackTrace();
		}
		Debug.Log("WxPayTask");
		if (m_WXapi == null)
			return;
		try {
			if (sData != null && sData.length() > 0) {
				JSONObject json = new JSONObject(sData);
				if (!json.has("retcode")) {
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					Toast.makeText(activity, "正常调起支付", Toast.LENGTH_LONG).show();
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					m_WXapi.registerApp(m_sWxAppId);
					// Only launches the WeChat payment; this method does not report the final pay
					// outcome.
					m_WXapi.sendReq(req);
				} else {
					Debug.Log("WxPayTask: sendReq = 返回错误" + json.getString("retmsg"));
					Toast.makeText(activity, "返回错误" + json.getString("retmsg"),
							Toast.LENGTH_LONG).show();
					PayResult(false, "Wx Unified Order failed");
					if (m_IxvatraPayListener != null) {
						m_IxvatraPayListener.onError("Wx Unified Order failed");
					}
				}
			} else {
				Debug.Log("WxPayTask: sendReq = 服务器请求错误");
				Toast.makeText(activity, "服务器请求错误", Toast.LENGTH_LONG).show();
				PayResult(false, "服务器请求错误");
				if (m_IxvatraPayListener != null) {
					m_IxvatraPayListener.onError("Wx Unified Order failed");
				}
			}
		} catch (Exception e) {
			Debug.Log("WxPayTask: sendReq = 异常：" + e.getMessage());
			Toast.makeText(activity, "异常：" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			PayResult(false, "异常：" + e.getMessage());
			if (m_IxvatraPayListener != null) {
				m_IxvatraPayListener.onError("Wx Unified Order failed");
			}
		}
	}

	/**
	 * Reports one pay outcome to the saved activity, then clears it, so later calls in the same
	 * flow return early. For example, a null Alipay sign reply calls this twice, and only the
	 * first message is delivered.
	 */
	public static void PayResult(boolean bSuccess, String sMsg) {
		Debug.Log("IxvatraAuthPayUtils.PayResult: bSuccess = " + bSuccess
				+ ", sMsg = " + sMsg);
		if (m_SdkActivity == null)
			return;
		if (bSuccess) {
			m_SdkActivity.onPaySuccess(sMsg);
		} else {
			m_SdkActivity.onPayFail(sMsg);
		}
		m_SdkActivity = null;
	}

	/**
	 * Fires the auth listener with the current user id and token, then clears it. This is how a
	 * pending AliPay or WxPay chain moves on to its order request.
	 */
	public static void InformLoginSuccess() {
		if (m_IxvatraAuthListener != null) {
			Debug.Log("InformLoginSuccess");
			m_IxvatraAuthListener.onSuccesed(m_sIxvatraId, m_sIxvatraToken);
		}
		m_IxvatraAuthListener = null;
	}

	/**
	 * Delivers one success to the pay listener and clears it, so a listener set with
	 * setIxvatraPayListener is used for a single payment.
	 */
	public static void PaySuccess(String sFlag) {
		if (m_IxvatraPayListener != null) {
			m_IxvatraPayListener.onSuccesed(sFlag);
		}
		m_IxvatraPayListener = null;
	}

	/**
	 * Sends the same error to both the auth and pay listeners and clears both, ending any pending
	 * login or payment chain.
	 */
	public static void UserCancel(String sError) {
		if (m_IxvatraAuthListener != null) {
			m_IxvatraAuthListener.onError(sError);
		}
		m_IxvatraAuthListener = null;
		if (m_IxvatraPayListener != null) {
			m_IxvatraPayListener.onError(sError);
		}
		m_IxvatraPayListener = null;
	}

	/**
	 * Ends a pending auth chain with an error; for AliPay and WxPay this reports "Update Token
	 * Failed" to the pay listener.
	 */
	public static void ValidateAuthError(String sError) {
		Debug.Log("ValidateAuthError, sMsg = " + sError);
		if (m_IxvatraAuthListener != null) {
			m_IxvatraAuthListener.onError(sError);
		}
		m_IxvatraAuthListener = null;
	}

	public static String getUserAccount() {
		return m_sUserAccount;
	}

	public static String getWxAppId() {
		return m_sWxAppId;
	}
}
