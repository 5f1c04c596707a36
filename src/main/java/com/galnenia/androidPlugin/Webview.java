/*
 * Wraps one Android WebView for a Unity host, and each public method posts its work to the UI
 * thread of UnityPlayer.currentActivity. create builds the view hidden, registers it with
 * WebViewManager, installs a client that reports page events to Unity through PluginMain tagged
 * with the caller's id, then loads the URL and shows it. The other methods act on the view that
 * the shared webView field holds. destroy tears the view down and nulls that field.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class Webview {

	/**
	 * Callback names passed to PluginMain.unitySendMessage. The started, finished and error events
	 * send only the id as a decimal string, while the override event sends "{id}" followed by the
	 * URL.
	 */
	private static final String ON_PAGE_STARTED = "OnWebViewPageStarted";
	private static final String ON_PAGE_FINISHED = "OnWebViewPageFinished";
	private static final String ON_SHOULD_OVERRIDE_URL_LOADING = "OnWebViewShouldOverrideUrlLoading";
	private static final String ON_RECEIVED_ERROR = "OnWebViewReceivedError";
	/**
	 * Assigned and cleared only inside UI-thread runnables. It is null until create's runnable has
	 * run and again after destroy.
	 */
	private WebView webView;

	/**
	 * The method returns at once. The view is built later on the UI thread, so calls made right
	 * after this one queue behind it there.
	 */
	public void create(final String url, final int id) {

		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView = new WebView(activity);
				// Starts GONE while the client and settings are installed. The setVisibility(true)
				// at the end of the runnable shows it.
				webView.setVisibility(View.GONE);
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);

				WebViewManager.getInstance().addView(webView);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String schema = url.substring(0, url.indexOf(":"));
						boolean ret = WebViewManager.getInstance().schemaContains(schema);
						if (ret) {
							// The braces mark where the id ends and the URL begins in the message
							// text.
							String messageId = "{" + id + "}";
							PluginMain.getInstance().unitySendMessage(ON_SHOULD_OVERRIDE_URL_LOADING, messageId + url);
						}
						return ret;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						PluginMain.getInstance().unitySendMessage(ON_PAGE_STARTED, String.valueOf(id));
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Focus and layout are requested after every finished load, so the view
						// takes input once the page is ready.
						webView.requestFocus();
						webView.requestLayout();
						
						PluginMain.getInstance().unitySendMessage(ON_PAGE_FINISHED, String.valueOf(id));
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						PluginMain.getInstance().unitySendMessage(ON_RECEIVED_ERROR, String.valueOf(id));
					}
				});

				WebSettings settings = webView.getSettings();
				settings.setSupportZoom(false);
				settings.setJavaScriptEnabled(true);
				settings.setPluginState(WebSettings.PluginState.ON);

				webView.loadUrl(url);
				// This runs on the UI thread already, so Activity.runOnUiThread performs the
				// visibility change immediately, not as a later queued task.
				setVisibility(true);
			}
		});
	}
	
	public void destroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With the null check, a second destroy, or one made before create's runnable ran,
				// does nothing.
				if (webView != null) {
					// The view is removed from the manager first so that the manager no longer
					// holds a view that is about to be destroyed.
					WebViewManager.getInstance().removeView(webView);
					webView.stopLoading();
					webView.clearCache(true);
					webView.clearHistory();
					webView.removeAllViews();
					// Clearing the clients means no further page callbacks reach Unity for this
					// id.
					webView.setWebViewClient(null);
					webView.setWebChromeClient(null);
					webView.destroy();
					// Nulling the field makes goBackPage, goForwardPage and reloadPage skip their
					// work from now on.
					webView = null;
				}
			}
		});
	}

	public void loadURL(final String url) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	public void loadData(final String data, final String mimeType, final String encoding) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both the base URL and the history URL are null, and the data is rendered with
				// the given MIME type and encoding.
				webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
			}
		});
	}

	public void setRect(int x, int y, int width, int height) {
		Activity activity = UnityPlayer.currentActivity;
		// The params hold only plain values, so they are built on the calling thread. x and y
		// become the left and top margins and NO_GRAVITY measures them from the top-left corner.
		// For example setRect(10, 20, 300, 400) gives a 300x400 box 10 px from the left and 20 px
		// from the top.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
		params.leftMargin = x;
		params.topMargin = y;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setLayoutParams(params);
			}
		});
	}

	public void setVisibility(final boolean visibility) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visibility) {
					webView.setVisibility(View.VISIBLE);

					webView.requestFocus();
					webView.requestLayout();
				} else {
					// GONE, not INVISIBLE, so the hidden view takes no space in layout.
					webView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void goBackPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// canGoBack makes this a no-op at the start of history. The same holds for
				// canGoForward at the end.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	public void goForwardPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
	}

	public void reloadPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}

	public void postURL(final String url, final byte[] postData) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.postUrl(url, postData);
			}
		});
	}
}
