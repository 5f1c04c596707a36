/*
 * Checks that GalneniaGameActivity forwards its lifecycle callbacks, activity results, permission
 * results and anti-cheat client calls to the listener held by the GalneniaListenerManager
 * singleton. runActivity plays one fixed sequence on a fresh activity. The first test pins the
 * exact order and the arguments heard. The second runs the same sequence with no listener, and
 * again after onClear, and expects nothing to throw and nothing to be recorded. Because the
 * singleton outlives a test, @After clears it.
 */
package com.galnenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalneniaGameActivityTest {
	private final List<String> heard = new ArrayList<>();

	private final GalneniaActivityListener listener = new GalneniaActivityListener() {
		// Each method records a string that includes its arguments, so the order assertion also
		// checks the values that were passed through.
		public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode + " " + resultCode + " " + data.getAction()); }
		public void onResume() { heard.add("resume"); }
		public void onRestart() { heard.add("restart"); }
		public void onStart() { heard.add("start"); }
		public void onPause() { heard.add("pause"); }
		public void onStop() { heard.add("stop"); }
		public void onDestroy() { heard.add("destroy"); }
		public void OnLog(String message) { heard.add("log " + message); }
		public void OnHackDetected(int reason, String message) { heard.add("hack " + reason + " " + message); }
		public void SendPacket(byte[] data) { heard.add("packet " + data.length); }
		public void OnRequestPermissionsResult() { heard.add("permissions"); }
	};

	@After
	public void clear() {
		// The singleton keeps its listener across tests in the same sandbox; clearing it here
		// stops one test's listener from hearing the next test.
		GalneniaListenerManager.getInstance().onClear();
	}

	/** Calls the activity as Android and the anti-cheat client would, the game's listener set. */
	private void runActivity() {
		ActivityController<GalneniaGameActivity> c = Robolectric.buildActivity(GalneniaGameActivity.class).setup();
		GalneniaGameActivity a = c.get();
		a.onActivityResult(7, Activity.RESULT_OK, new Intent("pick"));
		a.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		a.OnHackDetected(2, "speed");
		a.OnLog("scan");
		// SendPacket returns 0 whether or not a listener is set; with one set, the listener hears
		// the packet's length.
		assertEquals(0, a.SendPacket(new byte[4]));
		// pause, stop, restart, resume and then a full shutdown produce the second half of the
		// expected list.
		c.pause().stop().restart().resume().pause().stop().destroy();
	}

	@Test
	public void callbacksReachTheListenerTheGameSet() {
		GalneniaListenerManager.getInstance().setActivityListener(listener);
		runActivity();
		// The leading "start" and "resume" come from setup(). RESULT_OK shows as -1, and the
		// permission arguments are not passed on.
		assertEquals(Arrays.asList("start", "resume", "result 7 -1 pick", "permissions", "hack 2 speed", "log scan",
				"packet 4", "pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), heard);
	}

	@Test
	public void withNoListenerOrAfterClearNothingFails() {
		runActivity();
		GalneniaListenerManager.getInstance().setActivityListener(listener);
		// onClear right after setActivityListener detaches the listener, so the second run records
		// nothing.
		GalneniaListenerManager.getInstance().onClear();
		runActivity();
		assertTrue(heard.isEmpty());
	}
}
