/*
 * Keeps the web views shown over the Unity activity, each under an integer id. The first create
 * adds one full-screen FrameLayout to the activity. Web views get the lowest free id and are kept
 * in a map, and every per-id call returns silently when its id is absent. A separate list of URL
 * strings can be added to, removed from and queried.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class WebViewManager {

	/**
	 * Returned when no id is free; as ids start at 0, it never names a stored web view.
	 */
	static final int FAILURE_CREATE_MAX = -1;
	private static WebViewManager instance = null;

	// FrameLayout
	private FrameLayout layout = null;

	// WebviewList
	private HashMap<Integer,Webview> webViewList = new HashMap<Integer, Webview>();

	//schemaList
	private ArrayList<String> cancelSchemaList = new ArrayList<String>();

	//getInstance
	public static WebViewManager getInstance(){
		if(instance == null){
			instance = new WebViewManager(); 
		}
		return instance;
	}
	//create
	public int create(String url) {
		// The lowest unused id is taken: with ids 0 and 2 in use, the new view gets 1.
		int webViewCode = createID();
		if(webViewCode == FAILURE_CREATE_MAX) {
			return FAILURE_CREATE_MAX;
		}
		// createLayout
		if(layout == null) {
			// The layout is created once and shared by all web views.
			createLayout();
		}
		Webview webview = new Webview();
		webview.create(url, webViewCode);
		webViewList.put(webViewCode,  webview);
		return webViewCode;
	}

	public int create(String url, int x, int y, int width, int height) {
		int webViewCode = create(url);
		// If create returned -1, setRect finds no such id and does nothing, so -1 is passed back.
		setRect(webViewCode, x, y, width, height);
		return webViewCode;
	}
	// destroy
	public void destroy(int id) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.destroy();
		// Removing the entry after destroy frees the id for the next create.
		webViewList.remove(id);
	}
	// loadURL
	public void loadURL(int id, String url) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.loadURL(url);
	}
	public void loadData(int id, String text, String mimeType, String characterEnc) {
		if(!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.loadData(text, mimeType, characterEnc);
	}
	public void setRect(int id, int x, int y, int width, int height) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.setRect(x, y, width, height);
	}
	public void setVisibility(int id, boolean visibility) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.setVisibility(visibility);
	}
	public void goBackPage(int id) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.goBackPage();
	}
	public void goForwardPage(int id) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.goForwardPage();
	}
	// webViewReloadPage
	public void reloadPage(int id) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.reloadPage();
	}
	// webViewPostURL
	public void postURL(int id, String url, byte[] postData) {
		if (!webViewList.containsKey(id)) {
			return;
		}
		Webview webview = webViewList.get(id);
		webview.postURL(url, postData);
	}
	//addSchema
	public void addSchema(String url) {
		// Duplicates are kept and matching is by string equality; removeSchema drops only the
		// first equal entry, so a string added twice stays listed until removed twice.
		cancelSchemaList.add(url);
	}
	//removeSchema
	public void removeSchema(String url) {
		cancelSchemaList.remove(url);
	}
	//schemaContains
	public boolean schemaContains(String url) {
		return cancelSchemaList.contains(url);
	}

	// createID
	private int createID() {
		for (int n = 0; n < Integer.MAX_VALUE; n++) {
			if(!webViewList.containsKey(n)){
				return n;
			}
		}
		return FAILURE_CREATE_MAX;
	}
	// createLayout
	private void createLayout() {
		final Activity activity = UnityPlayer.currentActivity;
		// The view object is built at once, so layout is non-null straight away; attaching it to
		// the activity is posted to the UI thread.
		layout = new FrameLayout(activity.getApplicationContext());
		Runnable create = new Runnable(){
			public void run() {
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
				activity.addContentView(layout, layoutParam);
			}
		};
		activity.runOnUiThread(create);
	}
	//addView
	public void addView(View view){
		// Requires create to have run at least once, since layout is only set there.
		layout.addView(view);
	}
	//removeView
	public void removeView(View view){
		layout.removeView(view);
	}
}
