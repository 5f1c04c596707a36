/*
 * Gets an auth token and then a Galnenia ID from the auth server by HTTP GET, on a new background
 * thread for each request. Results are reported through listener interfaces from that worker
 * thread, not from the caller's thread. authcate chains the token and ID requests and retries the
 * whole chain, while getTokenHttp makes a single token request.
 */
package com.galnenia.chinasdk.task;

import android.app.Activity;

import com.galnenia.chinasdk.utils.Constant;
import com.galnenia.chinasdk.utils.Debug;
import com.galnenia.chinasdk.utils.SdkUtil;

public class GalneniaAuth {
	public interface AuthcateListener {
		void onGetTokenError();
		void onGetGalneniaIdError();
		void onSuccess(String pToken, String pGalnenia);
	}

	/**
	 * Each of the up to three attempts starts again from a fresh token request. For example, if
	 * attempt 1 gets no token, attempt 2 gets a token but no ID, and attempt 3 gets no token, the
	 * loop ends and onGetTokenError is reported.
	 */
	public void authcate(Activity activity, final String googleId, final String platformHash, final AuthcateListener pListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String galneniaAuthUrl = Constant.getGalneniaAuthUrl();
				String token = "";
				String asoId = "";
				// Up to three attempts to get a token and an Galnenia ID
				for (int i = 0; i < 3; i++) {
					token = getToken(galneniaAuthUrl, googleId, platformHash);
					if (token == null || token.length() == 0) {
						continue;
					}
					asoId = getAsoId(galneniaAuthUrl, token);
					if (asoId == null || asoId.length() == 0) {
						continue;
					}
					Debug.Log("Galnenia Login success: asoId = " + asoId);
					// Called on the worker thread, so any UI work in the listener has to be posted
					// to the main thread.
					pListener.onSuccess(token, asoId);
					return;
				}
				// Which error is reported depends only on the last attempt's token.
				if (token == null || token.length() == 0) {
					pListener.onGetTokenError();
				} else {
					pListener.onGetGalneniaIdError();
				}
			}
		});
		thread.start();
	}

	public interface GetTokenListener {
		void onGetTokenError();
		void onSuccess(String pToken);
	}

	public void getTokenHttp(Activity activity, final String googleId, final String platformHash, final GetTokenListener pListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String galneniaAuthUrl = Constant.getGalneniaAuthUrl();
				String token = getToken(galneniaAuthUrl, googleId, platformHash);
				if (token == null || token.length() == 0) {
					pListener.onGetTokenError();
				} else {
					pListener.onSuccess(token);
				}
			}
		});
		thread.start();
	}

	private String getToken(String authUrl, String googleId, String platformHash) {
		StringBuilder sb = new StringBuilder(100);
		sb.append(authUrl);
		sb.append("/getAuth?");
		sb.append("gid=").append(googleId);
		sb.append("&hash=").append(platformHash);
		return SdkUtil.httpGet(sb.toString());
	}

	/**
	 * Builds authUrl + "/getAsoid?at=" + token, and the response text is taken as the ID.
	 */
	private String getAsoId(String authUrl, String token) {
		StringBuilder sb = new StringBuilder(100);
		sb.append(authUrl);
		sb.append("/getAsoid?");
		sb.append("at=").append(token);
		return SdkUtil.httpGet(sb.toString());
	}
}
