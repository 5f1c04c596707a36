/*
 * Drives PluginMain's WebView calls on the launched game activity and checks each WebView through
 * its Robolectric shadow. The views are children of one container that webViewCreate adds as the
 * content view's last child; a view's id matches its index there only while none has been
 * destroyed. Calls made on the test's own thread take effect at once, while calls made through
 * onGameThread reach the view only after the main looper is idled.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

	private static final String U = "https://web.game-platform.example/";
	private final PluginMain plugin = PluginMain.getInstance();
	private ViewGroup shared;

	@Before
	public void setUp() {
		// Clears WebViewManager's static instance so that ids start again at 0 in each test.
		ReflectionHelpers.setStaticField(WebViewManager.class, "instance", null);
		Activity game = StartExample.launch();
		plugin.webViewCreate(U + "a");
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The first webViewCreate adds the shared container as the content view's last child, and
		// WebView 0 is its first child.
		shared = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private WebView view(int i) {
		return (WebView) shared.getChildAt(i);
	}

	/** Calls the plugin as the game's script does, on a thread of the game's, not Android's UI thread. */
	public static void onGameThread(Runnable call) throws InterruptedException {
		Thread game = new Thread(call);
		game.start();
		// join ensures the call has finished posting its work, so anything still pending sits on
		// the main looper for the test to idle.
		game.join();
	}

	@Test
	public void createdViewShowsThePageAndCallsActOnItsId() throws Exception {
		WebView web = view(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(U + "a", shadow.getLastLoadedUrl());
		// The rect form places the view with left and top margins of 10 and 20 and a 300 by 400
		// size, and returns the next id, 1.
		assertEquals(1, plugin.webViewCreate(U + "b", 10, 20, 300, 400));
		FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) view(1).getLayoutParams();
		assertEquals("10,20,300,400", rect.leftMargin + "," + rect.topMargin + "," + rect.width + "," + rect.height);
		plugin.webViewLoadURL(0, U + "c");
		assertEquals(U + "c", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(U + "a");
		shadow.pushEntryToHistory(U + "c");
		// Back and forward called from another thread are posted to the UI thread, so the URL
		// changes only after idling.
		onGameThread(() -> plugin.webViewGoBackPage(0));
		assertEquals(U + "c", web.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(U + "a", web.getUrl());
		onGameThread(() -> plugin.webViewGoForwardPage(0));
		assertEquals(U + "a", web.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(U + "c", web.getUrl());
		onGameThread(() -> plugin.webViewReloadPage(0));
		assertEquals(0, shadow.getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadow.getReloadInvocations());
		plugin.webViewLoadData(0, "<p>hi</p>", "text/html", "UTF-8");
		// webViewLoadData goes through loadDataWithBaseURL, so the data shows up there.
		assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
		plugin.webViewPostURL(0, U + "p", "k=v".getBytes());
		plugin.webViewSetVisibility(0, false);
		assertEquals(View.GONE, web.getVisibility());
		plugin.webViewDestroy(0);
		assertTrue(shadow.wasDestroyCalled());
		// Destroying removes view 0 from the container and leaves view 1 in place.
		assertEquals(1, shared.getChildCount());
	}

	@Test
	public void destroyedIdIsReusedAndUnknownIdsDoNothing() {
		assertEquals(1, plugin.webViewCreate(U + "b"));
		assertEquals(2, plugin.webViewCreate(U + "c"));
		WebView two = view(2);
		plugin.webViewDestroy(1);
		// A freed id is handed out again before new ones: with 0, 1 and 2 in use and 1 destroyed,
		// the next ids are 1 and then 3.
		assertEquals(1, plugin.webViewCreate(U + "d"));
		assertEquals(3, plugin.webViewCreate(U + "e"));
		// Destroy, load and visibility calls ignore the unknown id 9; the container keeps its four
		// views and view 2 is untouched.
		plugin.webViewDestroy(9);
		plugin.webViewLoadURL(9, U + "x");
		plugin.webViewSetVisibility(9, false);
		assertEquals(4, shared.getChildCount());
		assertEquals(U + "c", shadowOf(two).getLastLoadedUrl());
		assertEquals(View.VISIBLE, two.getVisibility());
	}

	@Test
	public void pageEventsAndSchemaLinksCarryTheId() {
		plugin.webViewCreate(U + "b");
		WebView web = view(1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, U, null);
		assertEquals("PluginController.OnWebViewPageStarted: 1", DeviceInfomationTest.last());
		client.onPageFinished(web, U);
		assertEquals("PluginController.OnWebViewPageFinished: 1", DeviceInfomationTest.last());
		client.onReceivedError(web, -2, "lookup", U);
		assertEquals("PluginController.OnWebViewReceivedError: 1", DeviceInfomationTest.last());
		int sent = DeviceInfomationTest.unity().size();
		assertFalse(client.shouldOverrideUrlLoading(web, "myapp:close"));
		plugin.addSchema("myapp");
		// Only URLs whose scheme is exactly an added one are caught, and the message puts the
		// view's id in braces before the URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "myapp:close?x=1"));
		assertEquals("PluginController.OnWebViewShouldOverrideUrlLoading: {1}myapp:close?x=1", DeviceInfomationTest.last());
		assertFalse(client.shouldOverrideUrlLoading(web, "myapps:close"));
		assertFalse(client.shouldOverrideUrlLoading(web, U + "myapp:x"));
		plugin.removeSchema("myapp");
		assertFalse(client.shouldOverrideUrlLoading(web, "myapp:close"));
		// Of all the override checks, only the caught URL sent a message.
		assertEquals(sent + 1, DeviceInfomationTest.unity().size());
	}
}
