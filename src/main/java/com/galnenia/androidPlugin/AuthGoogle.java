/*
 * Runs a step-by-step sign-in that picks a Google account on the device, gets a Google auth token
 * for it, trades that token for an ACSID login cookie, uses the cookie to fetch a GalneniaToken,
 * and then looks up a GalneniaID. Progress is reported to Unity as JSON. All progress lives in one
 * shared static AuthInfo, whose state field says which step runs next. Each step runs on the
 * background handler or the UI thread, writes a new state, and calls authMain again, which reports
 * the state and starts the matching step. The chain ends when authMain meets the complete state or
 * an error state. The chosen account name and the fetched GalneniaToken are kept in activity
 * preferences, so a later run can skip straight to checking the saved token.
 */
package com.galnenia.androidPlugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Everything here is static, so only one sign-in flow exists at a time, and every step reads and
 * writes the same authInfo through getAuthInfo.
 */
public class AuthGoogle {
	// Google Asobimo認証結果を受け取るメソッド
	private static final String AUTHINFO_RECEIVER = "AuthInfoReceiver";

	// Google Asobimo認証用定数
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	/**
	 * Token type passed to AccountManager.getAuthToken; the token it yields becomes the auth query
	 * parameter of the ACSID request.
	 */
	private static final String GAE_TOKEN_TYPE = "ah";
	/**
	 * The ACSID request goes to ACSID_PATH with continue=APPPATH; getGalneniaToken then fetches
	 * APPPATH on the same host with the ACSID cookie.
	 */
	private static final String GAE_HOST = "asoapp.appspot.com";
	private static final String ACSID_PATH = "/_ah/login";
	private static final String APPPATH = "/authcreate";

	/**
	 * Second host, used by the token check and by the GalneniaID lookup, both of which pass the
	 * GalneniaToken as the "at" parameter.
	 */
	private static final String ASO_HOST = "auth.galnenia.com";
	private static final String GET_ASOID_PATH = "/getAsoid";
	private static final String CHECK_ASOID_PATH = "/checkAuth";

	// GalneniaIDの取得に失敗した場合のリトライ回数
	private static final int TRYGET_ASOBIMOID_MAX = 3;
	// GalneniaTokenをチェックする場合のリトライ回数
	private static final int TRYCHECK_ASOBIMOTOKEN_MAX = 3;
	// GalneniaTokenの取得に失敗した場合のリトライ回数
	private static final int TRYGET_ASOBIMOTOKEN_MAX = 3;
	// ACSIDの取得に失敗した場合のリトライ回数
	private static final int TRYGET_ACSID_MAX = 3;

	// AuthIDを保持するキー
	private static final String KEY_GOOGLE_ACCOUNT = "GOO_ACC";
	// GalneniaTokenを保持するキー
	private static final String KEY_GALNENIA_TOKEN = "ASO_TOK";


	/**
	 * Null until authenticate or getAuthInfo creates it; authenticate replaces it on every call,
	 * dropping any earlier progress.
	 */
	private static AuthInfo authInfo;

	/** 認証を開始してASOIDを取得します */
	static void authenticate( boolean showDialogSingleAccount, boolean isNewAccount ) {
		// A new-account run ignores saved preferences and starts at account selection, so the
		// chooser is shown. Otherwise checkPreferences picks the first step from what was saved.
		if( isNewAccount ) {
			authInfo = new AuthInfo();//新規に認証するアカウントを設定ファイルからは読まない
		} else {
			checkPreferences();
		}
		// Set after authInfo is replaced, because both branches build a fresh object whose flag
		// defaults to false.
		getAuthInfo().showDialogSingleAccount = showDialogSingleAccount;

		// Every step posts its work to another thread, so this returns once the first step is
		// queued, not when sign-in ends.
		authMain();
	}

	/**
	 * State codes below 10 are working steps that authMain acts on, and 10 means done. Codes from
	 * 110 up are final errors, grouped by step: 11x account, 12x Google token, 13x ACSID, 14x
	 * GalneniaToken fetch, 150 token check, 16x GalneniaID.
	 */
	private static class AuthInfo {
		// 初期状態
		private static final int AUTHSTATE_NONE = 0;
		// 選択中
		private static final int AUTHSTATE_SELECTING_AUTHID = 1;
		// GoogleID取得中
		private static final int AUTHSTATE_GETTING_GOOGLETOKEN = 2;
		// コントロールサーバからリダイレクト
		private static final int AUTHSTATE_GETTING_ACSID = 3;
		// GalneniaTokenの取得中
		private static final int AUTHSTATE_GETTING_ASOBIMOTOKEN = 4;
		// GalneniaTokenの検証中
		private static final int AUTHSTATE_CHECKING_ASOBIMOTOKEN = 5;
		// GalneniaIDの取得中
		private static final int AUTHSTATE_GETTING_ASOBIMOID = 6;
		// 処理が完了した
		private static final int AUTHSTATE_COMPLETE = 10;
		// 認証IDが取得できなかった
		private static final int AUTHSTATE_AUTHID_NOTFOUND = 110;
		// ユーザーが許可しなかった
		private static final int AUTHSTATE_GOOGLETOKEN_USER_DISALLOW = 120;
		// GoogleID取得失敗(その他)
		private static final int AUTHSTATE_GOOGLETOKEN_ERROR = 129;
		// ACSID取得失敗(IOError)
		private static final int AUTHSTATE_ACSID_NETWORK_ERROR = 130;
		// ACSID取得失敗(ResponseError)
		private static final int AUTHSTATE_ACSID_HTTP_ERROR = 131;
		// ACSID取得失敗(Cookieに存在しない)
		private static final int AUTHSTATE_ACSID_COOKIE_ERROR = 132;
		// ACSID取得失敗(その他)
		private static final int AUTHSTATE_ACSID_ERROR = 139;
		// GalneniaToken取得失敗(IOError)
		private static final int AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR = 140;
		//GalneniaToken取得失敗(ResponseError)
		private static final int AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR = 141;
		// GalneniaToken取得失敗(Tokenが見つからない)
		private static final int AUTHSTATE_ASOBIMOTOKEN_NOTFOUND = 142;
		// GalneniaToken取得失敗(その他)
		private static final int AUTHSTATE_ASOBIMOTOKEN_ERROR = 149;
		// GalneniaToken検証失敗(IOError)
		private static final int AUTHSTATE_CHECKTOKEN_NETWORK_ERROR = 150;

		// GalneniaID取得失敗(IOError)
		private static final int AUTHSTATE_ASOBIMOID_NETWORK_ERROR = 160;
		// GalneniaID取得失敗(ResponseError)
		private static final int AUTHSTATE_ASOBIMOID_HTTP_ERROR = 161;
		// GalneniaID取得失敗(NotFound)
		private static final int AUTHSTATE_ASOBIMOID_NOTFOUND = 162;
		// GalneniaID取得失敗(その他)
		private static final int AUTHSTATE_ASOBIMOID_ERROR = 169;


		/**
		 * The no-argument constructor therefore starts at account selection rather than
		 * AUTHSTATE_NONE; authMain treats both the same way.
		 */
		public int state = AUTHSTATE_SELECTING_AUTHID;
		/**
		 * Strings start empty rather than null, so getAuthJson always puts a string value for each
		 * of its fields.
		 */
		public String googleID = "";
		public String googleToken = "";
		public String acsID = "";
		public String galneniaToken = "";
		public String galneniaID = "";

		//選択状態だったとすると、ダイアログで複数アカウントを選ぶかしか使わない
		public boolean showDialogSingleAccount = false;

		/**
		 * A saved account but no saved GalneniaToken: go straight to the Google token step.
		 */
		private AuthInfo( String googleID ) {
			state = AUTHSTATE_GETTING_GOOGLETOKEN;
			this.googleID = googleID;
		}

		/**
		 * Both the account and the token were saved, so the flow first asks the server to confirm
		 * the token, skipping the Google token, ACSID and fetch steps.
		 */
		private AuthInfo( String googleID, String galneniaToken ) {
			state = AUTHSTATE_CHECKING_ASOBIMOTOKEN;
			this.googleID = googleID;
			this.galneniaToken = galneniaToken;
		}

		private AuthInfo() {
		}

		/**
		 * Used only after a fresh fetch. A successful check sets AUTHSTATE_GETTING_ASOBIMOID
		 * directly, since the token is already held.
		 */
		private void setGalneniaToken( String galneniaToken ) {
			state = AUTHSTATE_GETTING_ASOBIMOID;
			this.galneniaToken = galneniaToken;
		}

		/**
		 * Reaching AUTHSTATE_COMPLETE makes the next authMain report the ID and stop.
		 */
		private void setGalneniaID( String galneniaID ) {
			state = AUTHSTATE_COMPLETE;
			this.galneniaID = galneniaID;
		}

		/**
		 * Only state, authID, galneniaToken and galneniaID are sent. The Google token and ACSID stay
		 * inside the plugin. If a put fails, the JSON built so far is still returned.
		 */
		private String getAuthJson() {
			JSONObject json = new JSONObject();
			try {
				json.put( "state", state );
				json.put( "authID", googleID );
				json.put( "galneniaToken", galneniaToken );
				json.put( "galneniaID", galneniaID );
			} catch( Throwable e ) {
				PluginUncaughtExceptionHandler.saveState( e );
			}
			return json.toString();
		}
	}

	/**
	 * Example: saved account "a" and saved token "t" start at the token check; account "a" with no
	 * token starts at the Google token step; no saved account starts at selection.
	 */
	private static void checkPreferences() {
		// getPreferences gives this activity's own private file. The dialog, the Google token step
		// and the token fetch all read and write the same keys in it.
		SharedPreferences preferences = UnityPlayer.currentActivity.getPreferences( Context.MODE_PRIVATE );
		String accID = preferences.getString( KEY_GOOGLE_ACCOUNT, "" );
		if( accID.length() > 0 ) {
			String galneniaToken = preferences.getString( KEY_GALNENIA_TOKEN, "" );
			if( galneniaToken.length() > 0 ) {
				authInfo = new AuthInfo( accID, galneniaToken );
			} else {
				authInfo = new AuthInfo( accID );
			}
		} else {
			authInfo = new AuthInfo();
		}
	}

	/**
	 * The account is looked up by the name saved in preferences, not by authInfo.googleID, so a
	 * chooser path must have stored the name before this runs.
	 */
	private static void getGoogleAuthToken() {
		ExtendedSharedActivity.getBgHandler().post( new Runnable() {
			@Override
			public void run() {
				AccountManager manager = AccountManager.get( UnityPlayer.currentActivity );

				// 認証IDをアプリに保持している中から選択する
				Account[] accounts = manager.getAccountsByType( GOOGLE_ACCOUNT_TYPE );
				String accountID = UnityPlayer.currentActivity.getPreferences( Context.MODE_PRIVATE ).getString( KEY_GOOGLE_ACCOUNT, "" );
				Account account = null;
				// The loop does not stop at a match, so if two accounts share the name, the last
				// one wins.
				for( Account acc : accounts ) {
					if( accountID.equals( acc.name ) ) {
						account = acc;
					}
				}

				// AuthIDの選択結果によりGoogleTokenを検索する
				if( account == null ) {
					// 認証IDのみを再選択させる
					getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;
					// The saved account is no longer on the device, so the flow goes back to the
					// chooser. authMain runs here on the background thread, and selectGoogleID
					// moves the dialog onto the UI thread. When an account is found, getAuthToken
					// is given the activity, so AccountManager can show its own consent screen,
					// and the background handler, so this callback runs there.
					authMain();
				} else {
					// GoogleTokenを取得する ※ 認証完了するとGetGoogleTokenCallbackが呼び出される
					manager.getAuthToken( account, GAE_TOKEN_TYPE, null, UnityPlayer.currentActivity, new GetGoogleTokenCallback(), ExtendedSharedActivity.getBgHandler() );
				}
			}
		} );
	}

	/**
	 * A user who declines the consent screen shows up as OperationCanceledException from
	 * getResult.
	 */
	private static class GetGoogleTokenCallback implements
			AccountManagerCallback<Bundle> {
		@Override
		public void run( AccountManagerFuture<Bundle> future ) {
			try {
				Bundle result = future.getResult();
				String token = result.getString( AccountManager.KEY_AUTHTOKEN );
				// An empty token leaves the state at AUTHSTATE_GETTING_GOOGLETOKEN. After the
				// cached token is dropped, the authMain call below asks AccountManager again.
				if( token != null && token.length() > 0 ) {
					getAuthInfo().googleToken = token;
					getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ACSID;
				} else {
					removeAuthTokenCache( result );//有効でないtokenをAccountManagerのキャッシュから削除する
				}
			} catch( OperationCanceledException e ) {
				// A user refusal is final (120); the flow will not ask again on its own.
				getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW;
			} catch( Throwable e ) {
				getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR;
				PluginUncaughtExceptionHandler.saveState( e );
			}
			// Reached on success, on an empty token and on every caught failure, so the chain
			// always moves on.
			authMain();
		}

		//取得したTokenが無効だった場合、キャッシュされたtokenを無効化する
		private void removeAuthTokenCache( Bundle bundle ) {
			// invalidateAuthToken needs the account type, which is read from the same result
			// bundle as the token.
			String authToken = bundle.getString( AccountManager.KEY_AUTHTOKEN );
			String accountType = bundle.getString( AccountManager.KEY_ACCOUNT_TYPE );
			AccountManager.get( UnityPlayer.currentActivity ).invalidateAuthToken( accountType, authToken );
		}
	}

	private static void getACSID() {
		ExtendedSharedActivity.getBgHandler().post( new Runnable() {
			@Override
			public void run() {
				// The URL is built once and reused by each of the up to three attempts.
				String url = getACSIDUri( getAuthInfo().googleToken );
				LOOP : for( int i = 0; i < TRYGET_ACSID_MAX; i++ ) {
					try {
						// A fresh client per attempt starts with an empty cookie store, so the
						// cookies read below come only from this response.
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// Redirects are not followed, so the status and cookies checked are those
						// of the login response itself.
						httpClient.getParams().setBooleanParameter( "http.protocol.handle-redirects", false );
						HttpGet httpGet = new HttpGet(url);
						HttpResponse response = httpClient.execute( httpGet );
						int statusCode = response.getStatusLine().getStatusCode();
						// Any status other than 500 counts as a possible success, redirects
						// included; whether it worked is decided only by the cookies that came
						// back.
						if( statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR ) {
							List<Cookie> cookies = httpClient.getCookieStore().getCookies();
							boolean chk = false;
							for( Cookie cookie : cookies ) {
								// COOKIEがsacsid,acsidの場合のみに保持する
								if( "SACSID".equals( cookie.getName() ) || "ACSID".equals( cookie.getName() ) ) {
									// Stored as "NAME=value" so getGalneniaToken can send it
									// unchanged as the Cookie header. If both cookies are present,
									// the one later in the store wins.
									getAuthInfo().acsID = cookie.getName() + "=" + cookie.getValue();
									chk = true;
								}
							}
							// With no matching cookie the loop tries again. After three such
							// attempts the state stays AUTHSTATE_ACSID_COOKIE_ERROR and the flow
							// ends.
							if( chk ) {
								getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN;
								break LOOP;// acsidが取得できた場合はリトライしない
							} else {
								getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR;
							}
						} else {
							// A 500 is logged with its status and body, then the loop retries;
							// three 500s leave AUTHSTATE_ACSID_HTTP_ERROR.
							getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR;
							// ACSIDを返してくれない異常な状態のログを出す
							try {
								StringBuilder logSb = new StringBuilder();
								logSb.append( String.format( "status:%d\n", statusCode ) );
								InputStream in = response.getEntity().getContent();
								BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
								String line = "";
								while( ( line = br.readLine() ) != null ) {
									logSb.append( line + "\n" );
								}
								PluginUncaughtExceptionHandler.saveState( new Exception( "ACSID_ERORR : " + statusCode + logSb.toString() ) );
							} catch( Throwable e2 ) {
								PluginUncaughtExceptionHandler.saveState( e2 );
							}
						}
					} catch( UnknownHostException e ) {
						// An unknown host ends the step at once with no retry, as does any other
						// exception below.
						getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR;
						break LOOP;
					} catch( Throwable e ) {
						getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_ERROR;
						PluginUncaughtExceptionHandler.saveState( e );
						break LOOP;
					}
				}
				// Runs after a success, a break on error, or three failed attempts, so the state
				// set last decides the next step.
				authMain();
			}
		} );
	}

	private static void getGalneniaToken() {
		// GalneniaTokenの取得に失敗した場合、再度取得の試行を行う
		ExtendedSharedActivity.getBgHandler().post( new Runnable() {
			@Override
			public void run() {
				// The label is on the try itself. On success, break LOOP leaves the try and skips
				// both catch blocks, going straight to authMain with the state set by
				// setGalneniaToken. If all three attempts fail, the last failure code stays as the
				// state.
				LOOP : try {
					// acsID already holds "NAME=value", so it can be sent unchanged as the Cookie
					// header.
					String acsID = getAuthInfo().acsID;
					for( int i = 0; i < TRYGET_ASOBIMOTOKEN_MAX; i++ ) {
						// Each attempt builds a new client, so the cookie is set on the request
						// header rather than in a client cookie store.
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpUriRequest request = new HttpGet( getGalneniaTokenUri() );
						request.setHeader( "Cookie", acsID );
						HttpResponse response = httpClient.execute( request );
						if( response != null ) {
							int statusCode = response.getStatusLine().getStatusCode();
							if( statusCode == HttpStatus.SC_OK ) {
								InputStream in = response.getEntity().getContent();
								BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
								// Only the first line of the body is taken as the token; for a
								// body "abc" followed by more lines, the token is "abc".
								String res = br.readLine();
								if( res != null && res.length() > 0 ) {
									// The token is saved before the state changes, so a later
									// authenticate(false) with the same account starts at the
									// token check.
									SharedPreferences.Editor editor = UnityPlayer.currentActivity.getPreferences( Context.MODE_PRIVATE ).edit();
									editor.putString( KEY_GALNENIA_TOKEN, res );
									editor.commit();
									getAuthInfo().setGalneniaToken( res );
									break LOOP;// 受け取った場合のみリトライ しない
								} else {
									// An empty first line is recorded and retried; after three
									// attempts this failure code becomes final.
									getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND;
									PluginUncaughtExceptionHandler.saveState( new Exception( "res=" + res ) );
								}
							} else {
								getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
							}
						} else {
							getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
						}
					}
				} catch( UnknownHostException e ) {
					// Exceptions are not retried: an unknown host ends the step with the network
					// error code.
					getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR;
				} catch( Exception e ) {
					// Any other Exception ends with the generic code and, unlike the other steps,
					// is not passed to saveState.
					getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR;
				}

				authMain();
			}
		} );
	}

	static void checkGalneniaToken() {
		// GalneniaTokenの検証に失敗した場合、再度検証の試行を行う
		ExtendedSharedActivity.getBgHandler().post( new Runnable() {
			@Override
			public void run() {
				try {
					// The token may be one just loaded from preferences by checkPreferences or the
					// chooser, not one fetched in this run.
					String asotoken = getAuthInfo().galneniaToken;
					// Every failed check sets GETTING_GOOGLETOKEN and tries again. After three
					// failures authMain fetches a fresh Google token and runs the ACSID and
					// GalneniaToken steps again. Only an unknown host ends in a terminal error.
					for( int i = 0; i < TRYCHECK_ASOBIMOTOKEN_MAX; i++ ) {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpUriRequest request = new HttpGet( checkGalneniaTokenUri( asotoken ) );
						HttpResponse response = httpClient.execute( request );
						if( response != null ) {
							int statusCode = response.getStatusLine().getStatusCode();
							if( statusCode == HttpStatus.SC_OK ) {
								InputStream in = response.getEntity().getContent();
								BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
								String res = br.readLine();
								// The first line must be exactly "true"; "True" or "true " counts
								// as a failed check.
								if( res != null && res.equals( "true" ) ) {
									// 正常に検証が終わる場合のみAsobimoIDを取得する
									getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOID;
									// Leaving here keeps AUTHSTATE_GETTING_ASOBIMOID, so authMain
									// goes on to look up the ID.
									break;// 受け取った場合のみリトライ しない
								} else {
									// 検証結果の異常の場合
									getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
								}
							} else {
								// 検証の正常化処理が行えない場合(Http Error)
								// サーバ側にトークンの内容変化の可能性あり 再度GoogleAuthTokenを取得する
								getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
							}
						} else {
							// レスポンスが得られない場合
							getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
							// A missing response is logged and handled like a failed check.
							PluginUncaughtExceptionHandler.saveState( new Exception( "AsoTokenResponse=null" ) );
						}
					}
				} catch( UnknownHostException e ) {
					// An unknown host is the one final error for this step; every other failure
					// leads back to getting a Google token.
					getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR;
				} catch( Throwable e ) {
					// 検証がとれない場合(その他の異常事態)
					// サーバ側にトークンの内容変化の可能性あり 再度GoogleAuthTokenを取得する
					getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
					// Other exceptions are not retried; the flow gets a new Google token and,
					// through ACSID, fetches a new GalneniaToken.
					PluginUncaughtExceptionHandler.saveState( e );
				}

				authMain();
			}
		} );
	}

	static void getGalneniaID() {
		// GalneniaIDの取得に失敗した場合、再度取得の試行を行う
		ExtendedSharedActivity.getBgHandler().post( new Runnable() {
			@Override
			public void run() {
				try {
					String asotoken = getAuthInfo().galneniaToken;
					// Up to three attempts; when none succeeds, the code from the last attempt is
					// the final state.
					for( int i = 0; i < TRYGET_ASOBIMOID_MAX; i++ ) {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpUriRequest request = new HttpGet( getGalneniaIDUri( asotoken ) );
						HttpResponse response = httpClient.execute( request );
						if( response != null ) {
							int statusCode = response.getStatusLine().getStatusCode();
							if( statusCode == HttpStatus.SC_OK ) {
								InputStream in = response.getEntity().getContent();
								BufferedReader br = new BufferedReader( new InputStreamReader( in ) );
								String res = br.readLine();
								if( res != null && res.length() > 0 ) {
									// Moves to AUTHSTATE_COMPLETE, so the next authMain sends the
									// JSON with the ID and stops.
									getAuthInfo().setGalneniaID( res );
									break;// 受け取った場合のみリトライ しない
								} else {
									getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND;
								}
							} else {
								getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR;
							}
						} else {
							// A null response gets the generic ID error code rather than the HTTP
							// one.
							getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
						}
					}
				} catch( UnknownHostException e ) {
					getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR;
				} catch( Throwable e ) {
					getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
					PluginUncaughtExceptionHandler.saveState( e );
				}

				authMain();
			}
		} );
	}

	/**
	 * Every state change goes through here. Reporting before the switch means Unity sees every
	 * state, final ones included. The switch only starts the next step and never changes the state
	 * itself.
	 */
	private static void authMain() {
		AuthInfo info = getAuthInfo();

		sendAuthInfo();  // statusの経過を送信

		switch( info.state ) {
				// 初期状態
			case AuthInfo.AUTHSTATE_NONE:
				// 選択中
			case AuthInfo.AUTHSTATE_SELECTING_AUTHID:
				// アカウントを選択させる
				selectGoogleID();
				// AUTHSTATE_NONE and AUTHSTATE_SELECTING_AUTHID both lead to the account chooser.
				break;

				// GoogleID取得中
			case AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN:
				// GoogleID取得
				getGoogleAuthToken();
				break;

				// コントロールサーバからリダイレクト
			case AuthInfo.AUTHSTATE_GETTING_ACSID:
				// ACSID取得
				getACSID();
				break;

				// GalneniaTokenの取得中
			case AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN:
				// GalneniaToken取得
				getGalneniaToken();
				break;

				// GalneniaTokenの検証中
			case AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN:
				// GalneniaToken検証
				checkGalneniaToken();
				break;

				// GalneniaIDの取得中
			case AuthInfo.AUTHSTATE_GETTING_ASOBIMOID:
				// GalneniaID取得
				getGalneniaID();
				break;

				// 処理が完了した
			case AuthInfo.AUTHSTATE_COMPLETE:
				// 認証IDが取得できなかった
			case AuthInfo.AUTHSTATE_AUTHID_NOTFOUND:
				// ユーザーが許可しなかった
			case AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW:
				// GoogleID取得失敗(その他)
			case AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR:
				// ACSID取得失敗(IOError)
			case AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR:
				// ACSID取得失敗(ResponseError)
			case AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR:
				// ACSID取得失敗(Cookieに存在しない)
			case AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR:
				// ACSID取得失敗(その他)
			case AuthInfo.AUTHSTATE_ACSID_ERROR:
				// GalneniaToken取得失敗(IOError)
			case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR:
				// GalneniaToken取得失敗(ResponseError)
			case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR:
				// GalneniaToken取得失敗(Tokenが見つからない)
			case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND:
				// GalneniaToken取得失敗(その他)
			case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR:
				// GalneniaToken検証失敗(IOError)
			case AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR:

				// GalneniaID取得失敗(IOError)
			case AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR:
				// GalneniaID取得失敗(ResponseError)
			case AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR:
				// GalneniaID取得失敗(Not Found)
			case AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND:
				// GalneniaID取得失敗(その他)
			case AuthInfo.AUTHSTATE_ASOBIMOID_ERROR:
				// Final states start no further work; only another authenticate call starts a new
				// flow.
				break;
			default:
				// A code outside the known set is logged, and the flow stops there.
				PluginUncaughtExceptionHandler.saveState( new Exception( "state=" + info.state ) );
				break;
		}
	}

	// 認証IDを選択ダイアログを表示
	private static void selectGoogleID() {
		// showDialog must run on the UI thread. Removing the managed dialog first makes the
		// activity build it again, so account lookup and state setup run again on every call.
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// ダイアログの作成をActivityに行わせる
				UnityPlayer.currentActivity.removeDialog( ExtendedSharedActivity.GOOGLE_ACCOUNT_DIALOG );
				UnityPlayer.currentActivity.showDialog( ExtendedSharedActivity.GOOGLE_ACCOUNT_DIALOG, null );
			}
		} );
	}

	/**
	 * There are three outcomes. With no Google accounts, the state becomes final and an info
	 * dialog is returned. When a choice is needed, a list dialog is returned. With exactly one
	 * account and no forced chooser, that account is taken, the flow goes on, and null is
	 * returned.
	 */
	static Dialog createGoogleAccountDialog( Context context, Bundle bundle ) {
		// Google IDを保持しているアカウント一覧を取得
		final Account[] accounts = AccountManager.get( context ).getAccountsByType( GOOGLE_ACCOUNT_TYPE );
		if( accounts.length == 0 ) {
			// googleID が取得できなかった場合
			getAuthInfo().state = AuthInfo.AUTHSTATE_AUTHID_NOTFOUND;
			// authMain reports AUTHSTATE_AUTHID_NOTFOUND and stops before the info dialog is even
			// returned.
			authMain();//ログアウトと同じ状態にする

			// Locale equality is exact, so only the Japanese language with the Japan region gets
			// Japanese text; plain Japanese without a region gets English.
			final boolean isJAPAN = Locale.JAPAN.equals( Locale.getDefault() );
			final String title = isJAPAN ? "GoogleIDが見つかりません" : "Unable to find GoogleID";
			return new AlertDialog.Builder( context ).setTitle( title ).setCancelable( true ).setPositiveButton( "OK", null ).create();
		}
		else if( getAuthInfo().showDialogSingleAccount || accounts.length != 1 ) {//showDlgSingAcc||2つ以上=>選択中だと判断
			final boolean isJAPAN = Locale.JAPAN.equals( Locale.getDefault() );
			final String title = isJAPAN ? "認証に利用するアカウントを選択してください" : "Please select the account to use for authentication";
			final String[] items = new String[accounts.length];
			for( int i = 0, size = items.length; i < size; i++ ) {
				items[i] = accounts[i].name;
			}

			// Set before the dialog appears; the dialog cannot be cancelled, so the flow waits
			// until an item is picked.
			getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;
			return new AlertDialog.Builder( context ).setTitle( title ).setCancelable( false ).setItems( items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// 選択したGoogleアカウントを保持する
					getAuthInfo().googleID = accounts[which].name;
					// The pick sets googleID. Next comes the token check when a saved token exists
					// for the same account, otherwise the Google token step.
					SharedPreferences preferences = UnityPlayer.currentActivity.getPreferences( Context.MODE_PRIVATE );
					// A saved GalneniaToken is reused only when the chosen account matches the
					// saved one. Otherwise the saved account is replaced and a new Google token is
					// fetched.
					if( preferences.getString( KEY_GOOGLE_ACCOUNT, "" ).equals( getAuthInfo().googleID ) ) {
						String asotoken = preferences.getString( KEY_GALNENIA_TOKEN, "" );
						// 選択されたGoogleIDでAsobimoTokenの保存がある場合、チェック状態にする
						if( asotoken.length() > 0 ) {
							getAuthInfo().galneniaToken = asotoken;
							getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
						} else {
							getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
						}
					} else {
						// GoogleIDの選択が同じではない場合、保存しているGoogleIDを更新する
						SharedPreferences.Editor editor = preferences.edit();
						// Committed before the state changes, because getGoogleAuthToken looks the
						// account up from this preference.
						editor.putString( KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID );
						editor.commit();
						getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
					}

					// 選択後の処理をする
					authMain();
				}
			} ).create();
		}
		else {
			// Same rules as the chooser's click handler, but without the user: the only account is
			// taken.
			getAuthInfo().googleID = accounts[0].name;
			SharedPreferences preferences = UnityPlayer.currentActivity.getPreferences( Context.MODE_PRIVATE );
			if( preferences.getString( KEY_GOOGLE_ACCOUNT, "" ).equals( getAuthInfo().googleID ) ) {
				String asotoken = preferences.getString( KEY_GALNENIA_TOKEN, "" );
				// 保存されたAsobimoTokenがある場合、チェック状態にする
				if( asotoken.length() > 0 ) {
					getAuthInfo().galneniaToken = asotoken;
					getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
				} else {
					getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
				}
			} else {
				// GoogleIDが保存されているものと異なる場合、保存しているGoogleIDを更新する
				SharedPreferences.Editor editor = preferences.edit();
				// Saved before the flow goes on, for the same reason as in the click handler.
				editor.putString( KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID );
				editor.commit();
				getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
			}

			//ダイアログを使わずに全自動認証
			authMain();
			// Null means no dialog is shown; the flow already went on through the authMain call
			// above.
			return null;
		}
	}

	private static String getACSIDUri( String token ) {
		// appendQueryParameter encodes values, so the continue path goes out as "%2Fauthcreate"
		// and the token is escaped.
		return new Uri.Builder().scheme( "https" ).authority( GAE_HOST ).path( ACSID_PATH ).appendQueryParameter( "continue", APPPATH ).appendQueryParameter( "auth", token ).build().toString();
	}

	private static String getGalneniaTokenUri() {
		// No query parameters; the login proof travels only in the Cookie header set by
		// getGalneniaToken.
		return new Uri.Builder().scheme( "https" ).authority( GAE_HOST ).path( APPPATH ).build().toString();
	}

	/**
	 * The token is URL-encoded into the "at" parameter.
	 */
	private static String checkGalneniaTokenUri( String token ) {
		/* パラメータを組み立てる */
		return new Uri.Builder().scheme( "https" ).authority( ASO_HOST ).path( CHECK_ASOID_PATH ).appendQueryParameter( "at", token ).build().toString();
	}

	private static String getGalneniaIDUri( String token ) {
		/* パラメータを組み立てる */
		return new Uri.Builder().scheme( "https" ).authority( ASO_HOST ).path( GET_ASOID_PATH ).appendQueryParameter( "at", token ).build().toString();
	}

	/**
	 * Steps always go through this, so they get an object even if authenticate was never called;
	 * that object starts at account selection.
	 */
	public static AuthInfo getAuthInfo() {
		if( authInfo == null ) {
			authInfo = new AuthInfo();
		}
		return authInfo;
	}
	public static void sendAuthInfo() {
		// Called at the start of every authMain, so the JSON sent here is the progress report
		// Unity receives after each step.
		PluginMain.getInstance().unitySendMessage( AuthGoogle.AUTHINFO_RECEIVER, getAuthInfo().getAuthJson() );
	}

}
