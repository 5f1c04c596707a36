/*
 * Tests AndroidWebView, which adds a WebView to the shared WebViewLayout container and reports
 * page events by logging "Obj.Event: url" lines under the Unity tag. setUp creates the page and
 * takes its view as the container's last child. Back, forward and reload called through
 * onGameThread reach the view only after the main looper is idled, which the tests show by
 * checking the URL before and after idling. Visibility and rect changes are checked straight away.
 */
package com.galnenia.webView;

import static com.galnenia.androidPlugin.WebViewManagerTest.onGameThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {
	private AndroidWebView page;
	private WebView view;

	private static List<String> unity() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
		// The log is not cleared here, so assertions look for a contained line or the last line.
		return out;
	}

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		page = new AndroidWebView();
		page.create("Obj");
		FrameLayout container = WebViewLayout.getInstance().container; // one for the whole JVM sandbox
		// Views from earlier tests may still sit in the shared container, so this page's view is
		// the newest child.
		view = (WebView) container.getChildAt(container.getChildCount() - 1);
		assertSame(page.webView, view);
	}

	@Test
	public void createdViewLoadsShowsMovesAndGoes() throws Exception {
		ShadowWebView shadow = shadowOf(view);
		// Makes the shadow fire onPageStarted and onPageFinished on the next load, so the client's
		// Unity messages appear.
		shadow.performSuccessfulPageLoadClientCallbacks();
		page.loadURL("https://game.example/news");
		shadowOf(Looper.getMainLooper()).idle(); // the page load's callbacks
		assertEquals("https://game.example/news", shadow.getLastLoadedUrl());
		assertTrue(unity().contains("Obj.OnPageStarted: https://game.example/news"));
		assertTrue(unity().contains("Obj.OnPageFinished: https://game.example/news"));
		page.postURL("https://game.example/form", "a=1".getBytes());
		page.loadData("<p>hi</p>", "text/html", "UTF-8");
		assertEquals("<p>hi</p>", shadow.getLastLoadData().data);
		page.setVisibility(false);
		assertEquals(View.GONE, view.getVisibility());
		page.setVisibility(true);
		assertEquals(View.VISIBLE, view.getVisibility());
		page.setRect(10, 20, 300, 200);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals("10,20 300x200", lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
		page.goBackPage();
		// With an empty history, goBackPage does not call goBack.
		assertEquals(0, shadow.getGoBackInvocations());
		shadow.pushEntryToHistory("https://game.example/a");
		shadow.pushEntryToHistory("https://game.example/b");
		// The call is posted: the URL is still the latest entry until the looper runs.
		onGameThread(page::goBackPage);
		assertEquals("https://game.example/b", view.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://game.example/a", view.getUrl());
		onGameThread(page::goForwardPage);
		assertEquals("https://game.example/a", view.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://game.example/b", view.getUrl());
		onGameThread(page::reloadPage);
		// The reload also waits for the looper, which is why the count is still 0 here.
		assertEquals(0, shadow.getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadow.getReloadInvocations());
		page.destroy();
		// destroy removes the view from the container.
		assertEquals(-1, WebViewLayout.getInstance().container.indexOfChild(view));
	}

	@Test
	public void pageEventsGoToTheUnityObject() {
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, "https://game.example/a", null); // the view has no URL yet: nothing sent
		assertFalse(unity().contains("Obj.OnPageStarted: https://game.example/a"));
		client.onReceivedError(view, -2, "host lookup", "https://game.example/b");
		// The error message carries only the failing URL, not the error code or the description.
		assertEquals("Obj.OnReceivedError: https://game.example/b", unity().get(unity().size() - 1));
	}

	@Test
	public void addedSchemaIsSentToUnityAndNotLoaded() {
		WebViewClient client = shadowOf(view).getWebViewClient();
		// false lets the WebView load the URL itself; after addSchema the URL is held back and
		// sent to Unity instead.
		assertFalse(client.shouldOverrideUrlLoading(view, "galnenia://buy?item=3"));
		page.addSchema("galnenia");
		assertTrue(client.shouldOverrideUrlLoading(view, "galnenia://buy?item=3"));
		assertEquals("Obj.OnShouldOverrideLoading: galnenia://buy?item=3", unity().get(unity().size() - 1));
		assertFalse(client.shouldOverrideUrlLoading(view, "https://game.example/c"));
		page.removeSchema("galnenia");
		assertFalse(client.shouldOverrideUrlLoading(view, "galnenia://buy?item=3"));
		// Only the one override was logged: neither an https URL nor a removed schema sends
		// anything.
		assertEquals(1, unity().size());
	}
}
