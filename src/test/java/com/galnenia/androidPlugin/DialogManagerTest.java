/*
 * Shows list dialogs through PluginMain on the launched game activity and checks what a pick or a
 * cancel sends to Unity and leaves for getDialogResult. The ShowDialogShadow config makes
 * Activity.showDialog and removeDialog run Android's own code, so dialogs kept by id behave as
 * they do on a device. Each show is followed by idling the main looper, because the dialog appears
 * only once the posted work has run.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowDialogShadow.class)
public class DialogManagerTest {

	private final PluginMain plugin = PluginMain.getInstance();

	@Before
	public void setUp() {
		StartExample.launch();
	}

	private AlertDialog show(int id, boolean cancel) {
		plugin.showAlertDialog(id, "Pick", new String[] {"red", "blue"}, cancel);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String result(int id, int num, String selected) {
		return "{\"id\":" + id + ",\"selectedNum\":" + num + ",\"selected\":\"" + selected + "\"}";
	}

	@Test
	public void pickedItemIsSentAndReadOnce() {
		AlertDialog dialog = show(7, true);
		assertTrue(dialog.isShowing());
		assertEquals("Pick", shadowOf(dialog).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"red", "blue"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PluginController.DialogResultReceiver: " + result(7, 1, "blue"), DeviceInfomationTest.last());
		// The result is handed out once: a second read of the same id returns an empty string.
		assertEquals(result(7, 1, "blue"), plugin.getDialogResult(7));
		assertEquals("", plugin.getDialogResult(7));
	}

	@Test
	public void sameIdShownAgainShowsItsOwnTitleAndItems() throws Exception {
		// Both shows come from another thread, as the game's script calls; the second uses the
		// same id and must show its own title and items, not the dialog first built for id 1.
		WebViewManagerTest.onGameThread(() -> plugin.showAlertDialog(1, "Choose a server", new String[] {"Asia", "Europe", "America"}, true));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		WebViewManagerTest.onGameThread(() -> plugin.showAlertDialog(1, "Choose a channel", new String[] {"Ch 1", "Ch 2", "Ch 3", "Ch 4"}, true));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog second = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choose a channel", second.getTitle().toString());
		assertArrayEquals(new CharSequence[] {"Ch 1", "Ch 2", "Ch 3", "Ch 4"}, second.getItems());
		second.clickOnItem(0);
		// No looper idle is needed here, because the click stores the result at once.
		assertEquals(result(1, 0, "Ch 1"), plugin.getDialogResult(1));
	}

	@Test
	public void cancelGivesMinusOneAndRemoveDropsTheResult() {
		AlertDialog dialog = show(8, true);
		assertTrue(shadowOf(dialog).isCancelable());
		// Cancelling stores selectedNum -1 with an empty selection.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(result(8, -1, ""), plugin.getDialogResult(8));
		shadowOf(show(9, false)).clickOnItem(0);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		// removeDiarogResult drops a stored result unread, so the next read returns empty.
		plugin.removeDiarogResult(9);
		assertEquals("", plugin.getDialogResult(9));
	}

	@Test
	public void idOf1024ShowsNothingAndIsRecorded() {
		ReflectionHelpers.setStaticField(PluginUncaughtExceptionHandler.class, "reportDir", null);
		// Resets the latest-dialog record, so a null from show() below means id 1024 built no
		// dialog.
		ShadowAlertDialog.reset();
		assertNull(show(1024, true));
		boolean recorded = false;
		// The rejected id is logged under the PluginUncaughtException tag with "DIALOG_ID = 1024"
		// as the exception's message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginUncaughtException")) {
			recorded |= "DIALOG_ID = 1024".equals(item.throwable.getMessage());
		}
		assertTrue(recorded);
	}
}
