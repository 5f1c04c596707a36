/*
 * Embeds one Android WebView in the Unity activity and reports its page events back to Unity.
 * create records the Unity object name, builds the view on the UI thread and adds it to the shared
 * WebViewLayout container. Every later call also posts its work to the UI thread. Posted tasks run
 * in the order they were posted, so a loader called after create runs after the view exists. The
 * client hands URLs whose scheme is in schemas to Unity instead of loading them, and forwards page
 * start, finish and error events to the object named in create.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class AndroidWebView {
	/**
	 * Unity method names that receive each event, called on the object whose name was passed to
	 * create, so that object must define methods with these names.
	 */
	private static final String onShouldOverrideLoadingName = "OnShouldOverrideLoading";
	private static final String onPageStartedName = "OnPageStarted";
	private static final String onPageFinishedName = "OnPageFinished";
	private static final String onReceivedErrorName = "OnReceivedError";
	
	/**
	 * Set by create and empty until then, so a message sent earlier goes to an object with an
	 * empty name.
	 */
	private String unityObjectName = "";
	/**
	 * Assigned inside create's UI-thread task, so it stays null until that task has run.
	 */
	WebView webView;
	/**
	 * Compared against the text before a URL's first colon. add does not check for duplicates, and
	 * removeSchema drops only the first matching entry.
	 */
	ArrayList<String> schemas = new ArrayList<String>();
	
	/**
	 * Drops the message when either the text or the method name is null, so an event with no URL
	 * never reaches Unity.
	 */
	final void sendUnityMessage(String method, String msg) {
		if(msg == null) {
			return;
		} else if(method == null) {
			return;
		} else {
			UnityPlayer.UnitySendMessage(unityObjectName, method, msg);
		}
	}
	
	class WebViewClient extends android.webkit.WebViewClient {
		/**
		 * A URL whose scheme is in schemas is sent to Unity as OnShouldOverrideLoading and not
		 * loaded; the WebView loads any other URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			String schema = url.substring(0, url.indexOf(":"));
			boolean ret = schemas.contains(schema);
			if (ret) {
				sendUnityMessage(onShouldOverrideLoadingName, url);
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The start event is forwarded only while the view reports a current URL; otherwise it
			// is skipped.
			if(webView.getUrl() != null) {
				sendUnityMessage(onPageStartedName, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			sendUnityMessage(onPageFinishedName, url);
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			// Only the failing URL reaches Unity; the error code and description are dropped.
			sendUnityMessage(onReceivedErrorName, failingUrl);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void create(final String objectName) {
		unityObjectName = objectName;

		final WebViewLayout layout = WebViewLayout.getInstance();
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
                // Remote debugging is switched on only on API 19 or later, and only when the app
                // is built debuggable.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT
                        && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
				webView = new WebView(activity);

				webView.setWebViewClient(new WebViewClient());
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
			    webSettings.setSaveFormData(false);
			    
			    // The transparent background lets the Unity scene behind the container show
			    // through areas the page leaves unpainted.
			    webView.setBackgroundColor(Color.TRANSPARENT);
			    // apiVer > HONEYCOMB のとき有効
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    }
			    
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				// The container is the full-screen FrameLayout that WebViewLayout attached over
				// the activity content, so the view starts out filling it.
				layout.addView(webView);
			}
		});
	}
	
	public void destroy() {
		final WebViewLayout layout = WebViewLayout.getInstance();

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The view is detached and destroyed. webView stays non-null, so later calls still
				// reach the destroyed view, which ignores them.
				layout.removeView(webView);
				if(webView != null)
					webView.destroy();
			}
		});
	}

	/**
	 * Like the loaders, these call the WebView on the UI thread. The null check covers calls made
	 * before the task posted by create has run.
	 */
	public void goBackPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(webView != null && webView.canGoBack())
					webView.goBack();
			}
		});
	}

	public void goForwardPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(webView != null && webView.canGoForward())
					webView.goForward();
			}
		});
	}

	public void reloadPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(webView != null)
					webView.reload();
			}
		});
	}
	
	public void addSchema(final String schema)
	{
		schemas.add(schema);
	}
	public void removeSchema(final String schema)
	{
		schemas.remove(schema);
	}
	
	/**
	 * Unlike the navigation calls, there is no null check here, so this must be called after
	 * create.
	 */
	public void loadURL(final String url) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	public void postURL(final String url, final byte[] postData) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				webView.postUrl(url, postData);
			}
		});
	}
	public void loadData(final String html, final String mimeType, final String encoding) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadData(html, mimeType, encoding);
			}
		});
	}

	// WebViewの表示・非表示
	public void setVisibility(final boolean isVisible) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
				webView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	// 描画位置の設定
	public void setRect(int x, int y, int w, int h){
		// NO_GRAVITY makes the margins count from the container's top-left corner. For example,
		// setRect(10, 20, 300, 400) gives a 300×400 view whose left edge is at 10 and top edge at
		// 20, in pixels.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w,h, Gravity.NO_GRAVITY);
		params.leftMargin = x;
		params.topMargin  = y;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				webView.setLayoutParams(params);
			}
		});
	}
}
