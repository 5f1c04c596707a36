/*
 * Checks that PluginMain's vibrate calls act on the system vibrator of the launched game activity,
 * and that unitySendMessage addresses the PluginController object.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class PluginMainTest {

	@Test
	public void vibrateCallsReachTheVibrator() {
		ShadowVibrator vibrator = shadowOf((Vibrator) StartExample.launch().getSystemService(Context.VIBRATOR_SERVICE));
		PluginMain.getInstance().vibrate(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		// The pattern {0, 100, 50, 100} and the repeat index 2 must reach the vibrator as given.
		PluginMain.getInstance().vibrate(new long[] {0, 100, 50, 100}, 2);
		assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
		assertEquals(2, vibrator.getRepeat());
		PluginMain.getInstance().vibrateOff();
		assertTrue(vibrator.isCancelled());
	}

	@Test
	public void unitySendMessageReachesPluginController() {
		StartExample.launch();
		// The method name becomes the part after "PluginController." and the text the part after
		// the colon.
		PluginMain.getInstance().unitySendMessage("OnHello", "hi");
		assertEquals("PluginController.OnHello: hi", DeviceInfomationTest.last());
	}
}
