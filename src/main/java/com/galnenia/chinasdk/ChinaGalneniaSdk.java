/*
 * A static entry point for platform login, token refresh, purchase and Wx login, with lifecycle
 * calls forwarded to ChinaSdkLapper. Login runs in two stages: ChinaPlatformAuth yields a platform
 * login id, which becomes googleId, and GalneniaAuth exchanges googleId plus a SHA-1 signature for
 * a galnenia id and token held in static fields. Each result goes to an optional Java listener and
 * to an optional Unity object/method pair kept in static fields. After sending, the pair is
 * cleared, so one registration receives one reply. All state is static and shared, so a new
 * request started before an earlier one reports overwrites the Unity target.
 */
package com.galnenia.chinasdk;

import android.app.Activity;
import android.util.Pair;
import android.widget.Toast;

import com.galnenia.chinasdk.LoginResultListener.LoginErrorType;
import com.galnenia.chinasdk.RefreshResultListener.RefreshErrorType;
import com.galnenia.chinasdk.task.GalneniaAuth;
import com.galnenia.chinasdk.task.GalneniaAuth.AuthcateListener;
import com.galnenia.chinasdk.task.GalneniaAuth.GetTokenListener;
import com.galnenia.chinasdk.task.ChinaPlatformAuth;
import com.galnenia.chinasdk.task.ChinaPlatformAuth.ResultListener;
import com.galnenia.chinasdk.utils.ChinaSdkLapper;
import com.galnenia.chinasdk.utils.Constant;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.SdkUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * SDKで提供されるメソッド
 */
public class ChinaGalneniaSdk {

	/**
	 * The Unity target for UnitySendMessage. Unity-facing entry points set it, and most result
	 * handlers clear it after use. A message is sent only when both parts are non-null.
	 */
	private static String m_sUnityObjectName = null;
	private static String m_UnityCallbackFunc = null;
	/**
	 * Filled by a successful GalneniaAuth.authcate or by SetGalneniaIDAndToken, and read by
	 * Purchase.
	 */
	private static String m_sGalneniaID = null;
	private static String m_sGalneniaToken = null;
	/**
	 * Holds "<distributeCode>_<platformLoginId>" after a platform login succeeds. refreshToken
	 * treats the initial empty value as not logged in.
	 */
	private static String googleId = "";

	/**
	 * Initialize UI reference and lifecycle system.
	 *
	 * @param activity
	 *            Activity of current application
	 * @param isDebug
	 *            whether debug mode is on
	 */
	public static void onCreate(Activity activity, boolean isDebug) {
		Debug.SetDebug(isDebug);

		ChinaSdkLapper.onCreate(activity);
	}

	/**
	 * Initialize UI reference and lifecycle system.
	 *
	 * @param activity
	 *            Activity of current application
	 */
	public static void onCreate(final Activity activity) {
		onCreate(activity, false);
	}

	/**
	 * Set APP s base data
	 *
	 * @param data
	 *            APP s base data
	 */
	public static void setAppData(ArrayList<Pair<String, String>> data) {
		ChinaSdkLapper.setAppData(data);
	}

	/**
	 * Get current sdk version string.
	 *
	 * @param activity
	 *            unused
	 * @return current sdk version string
	 */
	public static String getVersion(final Activity activity) {
		return Constant.getVersion();
	}

	/**
	 * Asobimo登録システムを使って、Platform登錄
	 *
	 * @param activity
	 */
	public static void login(final Activity activity, String objectName, String funcName) {
		// The Unity target is stored before starting, and the listener is null, so only Unity
		// hears the result.
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = funcName;

		login(activity, null, false);
	}

	public static void login(final Activity activity, final LoginResultListener listener) {
		login(activity, listener, false);
	}

	/**
	 * Asobimo登録システムを使って、Platform登錄
	 *
	 * @param activity
	 * @param listener
	 * @param isFirst
	 *            初回logoのfrg
	 */
	public static void login(final Activity activity, final LoginResultListener listener, boolean isFirst) {
		Debug.Log("platform login start " + (isFirst ? "with " : "without ") + "LOGO");

		final ChinaPlatformAuth task = new ChinaPlatformAuth();
		// Both login paths share this listener. Success moves on to the second auth stage. Failure
		// reports PLATFORM_LOGINCHECK to the listener and to Unity and shows a toast.
		ResultListener resultListener = new ChinaPlatformAuth.ResultListener() {

			@Override
			public void onSuccess(String sdkLoginID) {
				Debug.Log("platform login success:" + sdkLoginID);

				// For example, distribute code "abc" and platform id "123" give "abc_123". This
				// string is the identity that both authcate and getTokenHttp send.
				googleId = ChinaSdkLapper.getDistributeCode() + "_" + sdkLoginID;
				execGalneniaAuth(activity, listener);
			}

			@Override
			public void onError(String msg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(LoginErrorType.PLATFORM_LOGINCHECK);
						}

						// Clearing the pair after sending means a later result from another
						// request cannot reuse this target.
						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginErrorType.PLATFORM_LOGINCHECK.toString());

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}

						Toast.makeText(activity, "账户登陆失败:LoginCheck", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};

		// With isFirst, the result arrives through the lapper's login listener, which adapts
		// onSuccesed and onError to resultListener, once the logo flow has started. Without it,
		// the platform login task is called directly.
		if (isFirst) {
			ChinaSdkLapper.setLoginListener(activity, new ChinaSdkLapper.PlatformListener() {
				@Override
				public void onSuccesed(String sdkId) {
					resultListener.onSuccess(sdkId);
				}

				@Override
				public void onError(String sdkId) {
					resultListener.onError(sdkId);
				}
			});
			ChinaSdkLapper.startPFLogo(activity);
		}
		else {
			task.login(activity, resultListener);
		}
	}

	private static void execGalneniaAuth(final Activity activity, final LoginResultListener listener) {
		final GalneniaAuth task = new GalneniaAuth();
		// The signature is the SHA-1 of googleId concatenated with the key from
		// Constant.getAddSha1Key(). refreshToken computes it the same way.
		task.authcate(activity, googleId, SdkUtil.sha1(googleId + Constant.getAddSha1Key()), new AuthcateListener() {

			@Override
			public void onSuccess(final String galneniaToken, final String galneniaId) {
				// Stored before the UI-thread post, so getters and Purchase see the new values
				// even before the listener runs.
				m_sGalneniaID = galneniaId;
				m_sGalneniaToken = galneniaToken;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLogin(galneniaToken, galneniaId);
						}

						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							// Unity receives "id,token". For example, id "42" and token "t9" give
							// "42,t9".
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, galneniaId + "," + galneniaToken);

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
					}
				});
			}

			@Override
			public void onGetTokenError() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(LoginErrorType.GALNENIA_GETTOKEN);
						}

						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginErrorType.GALNENIA_GETTOKEN.toString());

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}

						Toast.makeText(activity, "账户登陆失败:GetToken", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onGetGalneniaIdError() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(LoginErrorType.GALNENIA_GETASOBIMOID);
						}

						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, LoginErrorType.GALNENIA_GETASOBIMOID.toString());

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}

						Toast.makeText(activity, "账户登陆失败:GetId", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	// Activity这边的状态同步
	public static void onStop(Activity activity) {
		ChinaSdkLapper.onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		ChinaSdkLapper.onDestroy(activity);
	}

	public static void onResume(Activity activity) {
		ChinaSdkLapper.onResume(activity);
	}

	public static void onPause(Activity activity) {
		ChinaSdkLapper.onPause(activity);
	}

	public static void onRestart(Activity activity) {
		ChinaSdkLapper.onRestart(activity);
	}

	public static String getPlatformID() {
		return ChinaSdkLapper.getPlatformID();
	}

	public static String getPlatformToken() {
		return ChinaSdkLapper.getPlatformToken();
	}

	/**
	 * Null until auth succeeds or SetGalneniaIDAndToken is called.
	 */
	public static String getGalneniaToken() {
		return m_sGalneniaToken;
	}
	
	public static String getGalneniaID() {
		return m_sGalneniaID;
	}

	/**
	 * 取得済みの galneniaId, galneniaToken とログインアカウントの ID を Galnenia SDKに通知するためのメソッド。（Unity用）
	 *
	 * @param galneniaId
	 * @param galneniaToken
	 * @param sdkId
	 * @param sdkToken
	 * @param deviceId
	 */
	public static void SetGalneniaIDAndToken(String galneniaId, String galneniaToken, String sdkId, String sdkToken, String deviceId) {
		// The log line includes the ids and the device id but neither token.
		Debug.Log("ChinaGalneniaSdk.SetGalneniaIDAndToken: galneniaId = " + galneniaId + ", sdkId = " + sdkId + ", deviceId = " + deviceId);

		// Lets a caller restore a session without logging in. googleId is not set here, so
		// refreshToken still reports PLATFORM_NOLOGIN until a platform login succeeds in this
		// process.
		m_sGalneniaID = galneniaId;
		m_sGalneniaToken = galneniaToken;

		ChinaSdkLapper.setPlatformID(sdkId);
		ChinaSdkLapper.setPlatformToken(sdkToken);
		ChinaSdkLapper.setDeviceId(deviceId);
	}

	/**
	 * Set this app s distribute code
	 *
	 * @param distributeCode
	 *            distribute code
	 */
	public static void setDistributeCode(String distributeCode) {
		ChinaSdkLapper.setDistributeCode(distributeCode);
	}

	/**
	 * Set this app s serverUrl
	 * 
	 * @param url
	 *            serverUrl
	 */
	public static void setGalneniaWebServerUrl(String url) {
		ChinaSdkLapper.setGalneniaWebServerUrl(url);
	}

	/**
	 * The Unity variant: the target is stored and the listener is null.
	 */
	public static void refreshToken(Activity activity, String objectName, String funcName) {
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = funcName;

		refreshToken(activity, null);
	}

	public static void refreshToken(final Activity activity, final RefreshResultListener listener) {
		// This check runs before any network call, and the error is reported on the calling
		// thread, not posted to the UI thread.
		if ((googleId == null) || (googleId.length() == 0)) {
			if (listener != null) {
				listener.onError(RefreshErrorType.PLATFORM_NOLOGIN);
			}
			if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
				UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, RefreshErrorType.PLATFORM_NOLOGIN.toString());
				m_sUnityObjectName = null;
				m_UnityCallbackFunc = null;
			}
			return;
		}

		GalneniaAuth task = new GalneniaAuth();
		// The same identity and signature as in execGalneniaAuth. Only a new token is fetched.
		task.getTokenHttp(activity, googleId, SdkUtil.sha1(googleId + Constant.getAddSha1Key()), new GetTokenListener() {

			@Override
			public void onSuccess(final String token) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSuccess(token);
						}
						
						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, token);
							
							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
					}
				});
			}

			@Override
			public void onGetTokenError() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(RefreshErrorType.GALNENIA_GETTOKEN);
						}

						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, RefreshErrorType.GALNENIA_GETTOKEN.toString());

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						}
					}
				});
			}
		});
	}

	/**
	 * 購入処理を行う。。（Android用）
	 *
	 * @param activity
	 * @param itemId
	 *            アイテムID
	 * @param itemName
	 *            アイテムの名称
	 * @param price
	 *            購入価格
	 * @param galneniaOrder
	 *            Asobimo注文番号
	 * @param exdata
	 *            自分で定義する額外情報
	 * @param isFirst
	 *            初回フラグ
	 * @param listener
	 *            callback
	 */
	public static void Purchase(final Activity activity, String itemId, String itemName, String price, String galneniaOrder, String exdata, boolean isFirst, PurchaseResultListener listener) {
		Debug.Log("platform Purchase start");

		ChinaPlatformAuth task = new ChinaPlatformAuth();
		// Sends the stored galnenia id and token, which are null if neither login nor
		// SetGalneniaIDAndToken has run.
		task.Purchase(activity, itemId, itemName, price, m_sGalneniaID, m_sGalneniaToken, galneniaOrder, exdata, isFirst, new ChinaPlatformAuth.ResultListener() {

			@Override
			public void onSuccess(String sdkOrder) {
				Debug.Log("platform Purchase success:" + sdkOrder);

				if (listener != null) {
					listener.onFinished(sdkOrder);
				}

				// The listener receives the platform order id, but Unity receives only the fixed
				// string "OK". Without a Unity target, a toast is shown instead.
				if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
					UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, "OK");
					Debug.Log("UnitySendMessage, m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc + ", OK");

					m_sUnityObjectName = null;
					m_UnityCallbackFunc = null;
				} else {
					Toast.makeText(activity, "账户充值成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(final String msg) {
				Debug.Log("platform Purchase onError:" + msg);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(msg);
						}

						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							// The platform's error text reaches Unity unchanged, unlike Wx login,
							// which sends a fixed "ERROR".
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, msg);
							Debug.Log("UnitySendMessage, m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc + ", info:" + msg);

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						} else {
							Toast.makeText(activity, "账户充值失败:Purchase", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * 購入処理を行う。。（Android用）
	 *
	 * @param activity
	 * @param itemId
	 *            アイテムID
	 * @param itemName
	 *            アイテムの名称
	 * @param price
	 *            購入価格
	 * @param galneniaOrder
	 *            Asobimo注文番号
	 * @param exdata
	 *            自分で定義する額外情報
	 * @param objectName
	 *            objectName
	 * @param objectFunc
	 *            objectFunc
	 * @param isFirst
	 *            初回フラグ
	 * @param listener
	 *            callback
	 */
	public static void Purchase(final Activity activity, String itemId, String itemName, String price, String galneniaOrder, String exdata, final String objectName, String objectFunc, boolean isFirst, PurchaseResultListener listener) {
		// The target is set before delegating, so both the listener and Unity receive the result.
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = objectFunc;
		Debug.Log("m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc);
		Purchase(activity, itemId, itemName, price, galneniaOrder, exdata, isFirst, listener);
	}

	/**
	 * 購入処理を行う。。（Unity用）
	 *
	 * @param activity
	 * @param itemId
	 *            アイテムID
	 * @param itemName
	 *            アイテムの名称
	 * @param price
	 *            購入価格
	 * @param galneniaOrder
	 *            Asobimo注文番号
	 * @param exdata
	 *            自分で定義する額外情報
	 * @param isFirst
	 *            初回フラグ
	 * @param objectName
	 *            objectName
	 * @param objectFunc
	 *            objectFunc
	 */
	public static void Purchase(Activity activity, String itemId, String itemName, String price, String galneniaOrder, String exdata, boolean isFirst, String objectName, String objectFunc) {
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = objectFunc;
		Debug.Log("m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc);
		// A null listener here means Unity is the only receiver.
		Purchase(activity, itemId, itemName, price, galneniaOrder, exdata, isFirst, null);
	}

	/**
	 * WeChatログインを行う。。（Unity用）
	 *
	 * @param activity
	 */
	public static void WxLogin(final Activity activity, String objectName, String funcName) {
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = funcName;
		Debug.Log("ChinaGalneniaSdk.WxLogin: m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc);

		final ChinaPlatformAuth task = new ChinaPlatformAuth();
		// On success Unity receives the login code string. On failure it receives "ERROR", and the
		// detail appears only in the log or the toast.
		task.WxLogin(activity, new ChinaPlatformAuth.ResultListener() {

			@Override
			public void onSuccess(String code) {
				Debug.Log("ChinaGalneniaSdk.WxLogin success");

				if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
					UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, code);
					Debug.Log("UnitySendMessage, m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc + ", OK");

					m_sUnityObjectName = null;
					m_UnityCallbackFunc = null;
				} else {
					Toast.makeText(activity, "微信登录成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String info) {
				Debug.Log("ChinaGalneniaSdk.WxLogin onError:" + info);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ((m_sUnityObjectName != null) && (m_UnityCallbackFunc != null)) {
							UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, "ERROR");
							Debug.Log("UnitySendMessage, m_sUnityObjectName:" + m_sUnityObjectName + ", m_UnityCallbackFunc:" + m_UnityCallbackFunc + ", info:" + info);

							m_sUnityObjectName = null;
							m_UnityCallbackFunc = null;
						} else {
							Toast.makeText(activity, "微信登录失败：" + info, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * WeChatがインストールされているかどうかをUnityに通知する。（Unity用）
	 *
	 * @param objectName
	 *            objectName
	 * @param funcName
	 *            objectFunc
	 */
	public static void WxLoginInit(String objectName, String funcName) {
		m_sUnityObjectName = objectName;
		m_UnityCallbackFunc = funcName;
		// The answer is sent synchronously and the pair is not cleared here. It stays set until
		// another call overwrites it or a later result handler clears it.
		boolean isInstalled = ChinaSdkLapper.WxIsInstalled();
		UnityPlayer.UnitySendMessage(m_sUnityObjectName, m_UnityCallbackFunc, Boolean.toString(isInstalled));
	}
	
	/**
	 * Does nothing.
	 * @param process
	 * @param message
	 * @param gold
	 * @param level
	 * @param other
	 */
	public static void submitExtendData(String process, String message, String gold, int level, String other){
	}

	/**
	 * appId and appKey are ignored.
	 *
	 * @param activity
	 */
	@SuppressWarnings("unused")
	public static void onCreate(Activity activity, String appId, String appKey) {
		onCreate(activity, false);
	}

	/**
	 * appId and appKey are ignored.
	 *
	 * @param activity
	 */
	@SuppressWarnings("unused")
	public static void onCreate(final Activity activity, String appId, String appKey, boolean isDebug) {
		// The app id and key are dropped, but the isDebug flag is still passed on.
		onCreate(activity, isDebug);
	}
}
