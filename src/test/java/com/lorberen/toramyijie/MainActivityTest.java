/*
 * Builds MainActivity with Robolectric and checks what it passes to the SDK classes it calls, by
 * reading ShadowLog messages under each class's tag. logs collects every message for a tag in the
 * order it was written, and idle moves the main looper's clock forward so posted and delayed tasks
 * run. The tests cover the signing digest, the forwarding of lifecycle calls to SFOnlineHelper,
 * Xigncode start-up and cookies, the API level and platform values, the back-key exit, and
 * TalkingData events.
 */
package com.lorberen.toramyijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void idle(long ms) {
		// idleFor runs every main-looper task that falls due within the given span, including
		// tasks posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startedLogsTheSigningDigestAndForwardsItsLifecycleToTheChannelSdk() {
		Application app = RuntimeEnvironment.getApplication();
		// The signature is placed on the package info before the activity is built, so its
		// creation logs a digest of these bytes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("abc".getBytes()) };
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(logs("sdk").contains("getSignatureDigest: 900150983CD24FB0D6963F7D28E17F72"));

		assertEquals(Arrays.asList(), logs("SFOnlineHelper"));
		idle(1000);
		// onResume appears only after the clock moves 1000 ms, so the call reaches SFOnlineHelper
		// through a task delayed by no more than that.
		assertEquals(Arrays.asList("onResume"), logs("SFOnlineHelper"));
		controller.pause().stop();
		assertEquals(Arrays.asList("onResume", "onStop"), logs("SFOnlineHelper"));
		idle(1000);
		controller.restart().destroy();
		// onPause comes after onStop in the log, because it too shows up only once the looper has
		// run ahead.
		assertEquals(Arrays.asList("onResume", "onStop", "onPause", "onRestart", "onDestroy"), logs("SFOnlineHelper"));
	}

	@Test
	public void xigncodeInitReportsTheRefusalThenTheClientAnswers() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals("", activity.getCookie("seed"));
		assertEquals(Arrays.asList(), logs("XigncodeClient"));

		activity.XigncodeInit();
		// XigncodeInit reports its failure to the game as UISystem.OnHackDetected with the message
		// InitFail.
		assertEquals(Arrays.asList("UISystem.OnHackDetected: InitFail"), logs("Unity"));
		String before = activity.getCookie("seed");
		activity.setUserInfo("1_42_Hero");
		String cookie = activity.getCookie("seed");
		// After setUserInfo, the seed cookie is 64 characters long and differs from its earlier
		// value.
		assertEquals(64, cookie.length());
		assertNotEquals(before, cookie);
		controller.pause().resume().pause().stop().destroy();
		// Pause and resume are forwarded under their own names, destroy is logged as cleanup, and
		// stop leaves no line.
		assertEquals(Arrays.asList("initialize: licence refused", "onPause", "onResume", "onPause", "cleanup"),
				logs("XigncodeClient"));
	}

	@Test
	public void androidApiAndPlatformComeFromTheDeviceAndTheManifest() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("35", activity.GetAndroidAPI());
		assertEquals("galnenia", activity.GetPlatform());
		// With the manifest meta-data removed, the next activity built returns null from
		// GetPlatform.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().GetPlatform());
	}

	@Test
	public void backKeyExitsThroughTheChannelSdkAndWaitsOnVivo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		// The platform is set after idle, so onResume has already been logged before the back key
		// is pressed.
		activity.platform = "vivo";
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("onResume", "exit"), logs("SFOnlineHelper"));
		assertFalse(logs("sdk").contains("onSDKExit"));
		// On vivo, exit is logged at once, while the next main-looper task is scheduled exactly
		// 1000 ms ahead and no onSDKExit line appears yet.
		assertEquals(Duration.ofMillis(1000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
				.minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
		// The pending exit would end the JVM; drop it.
		MainActivity.handel.removeCallbacksAndMessages(null);
	}

	@Test
	public void talkingDataEventsCarryTheirValues() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each call writes one TalkingDataAppCpa line, in call order; onPay joins its five values
		// with spaces, the int amount included.
		activity.setTalkDataRegisterInfo("u1");
		activity.setTalkDataLoginInfo("u2");
		activity.deepLink("toram://open?x=1");
		activity.createRole("h3");
		activity.onPay("o4", "gem60", 600, "CNY", "h5");
		assertEquals(Arrays.asList("onRegister: u1", "onLogin: u2", "onReceiveDeepLink: toram://open?x=1",
				"onCreateRole: h3", "onPay: o4 gem60 600 CNY h5"), logs("TalkingDataAppCpa"));
	}
}
