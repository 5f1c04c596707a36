package com.galnenia.androidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowDialogShadow.class)
public class AuthGoogleTest {

	private static final String SENT = "PluginController.AuthInfoReceiver: ";

	private Activity game;
	private AccountManager accounts;

	@Before
	public void setUp() {
		StandInServer.start();
		game = StartExample.launch();
		accounts = AccountManager.get(game);
	}

	private void addAccount(String name, String googleToken) {
		Account account = new Account(name, "com.google");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "ah", googleToken);
	}

	private SharedPreferences preferences() {
		return game.getPreferences(Activity.MODE_PRIVATE);
	}

	/** Calls authenticateGoogleID as Unity does and answers what reaches Unity, see await. */
	private List<JSONObject> authenticate(boolean showDialogSingleAccount, boolean isNewAccount) throws Exception {
		ShadowLog.clear();
		PluginMain.getInstance().authenticateGoogleID(showDialogSingleAccount, isNewAccount);
		return await();
	}

	/** Lets the main thread run until a final state (10 or a failure) or the account dialog shows; answers every state sent so far. */
	private List<JSONObject> await() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			List<JSONObject> sent = new ArrayList<JSONObject>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				if (item.msg.startsWith(SENT)) sent.add(new JSONObject(item.msg.substring(SENT.length())));
			}
			if (!sent.isEmpty()) {
				int last = sent.get(sent.size() - 1).getInt("state");
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (last == 10 || last >= 110 || (last == 1 && dialog != null && dialog.isShowing())) return sent;
			}
			assertTrue("no final state in time: " + sent, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static List<Integer> states(List<JSONObject> sent) throws Exception {
		List<Integer> states = new ArrayList<Integer>();
		for (JSONObject info : sent) states.add(info.getInt("state"));
		return states;
	}

	private static JSONObject last(List<JSONObject> sent) {
		return sent.get(sent.size() - 1);
	}

	@Test
	public void oneAccountSignsInAndSavesAccountAndToken() throws Exception {
		addAccount("player@example.com", "google-token-1");
		List<JSONObject> sent = authenticate(false, false);
		assertEquals(Arrays.asList(1, 2, 3, 4, 6, 10), states(sent));
		JSONObject done = last(sent);
		assertEquals("player@example.com", done.getString("authID"));
		assertFalse(done.getString("galneniaToken").isEmpty());
		assertTrue(done.getString("galneniaID").matches("\\d+"));
		assertEquals("player@example.com", preferences().getString("GOO_ACC", ""));
		assertEquals(done.getString("galneniaToken"), preferences().getString("ASO_TOK", ""));
	}

	@Test
	public void runAgainChecksTheSavedTokenWithoutANewGoogleToken() throws Exception {
		addAccount("player@example.com", "google-token-2");
		JSONObject first = last(authenticate(false, false));
		accounts.invalidateAuthToken("com.google", "google-token-2");
		List<JSONObject> sent = authenticate(false, false);
		assertEquals(Arrays.asList(5, 6, 10), states(sent));
		assertEquals(first.toString(), last(sent).toString());
	}

	@Test
	public void severalAccountsOrShowDialogSingleAccountAskWhichAccount() throws Exception {
		addAccount("first@example.com", "google-token-3");
		addAccount("second@example.com", "google-token-4");
		List<JSONObject> sent = authenticate(false, false);
		assertEquals(Arrays.asList(1), states(sent));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("first@example.com", "second@example.com"), Arrays.asList(dialog.getItems()));
		dialog.clickOnItem(1);
		sent = await();
		assertEquals(Arrays.asList(1, 2, 3, 4, 6, 10), states(sent));
		assertEquals("second@example.com", last(sent).getString("authID"));
		String secondID = last(sent).getString("galneniaID");

		game = StartExample.launch();
		accounts = AccountManager.get(game);
		shadowOf(accounts).removeAllAccounts();
		addAccount("first@example.com", "google-token-3");
		sent = authenticate(true, true);
		dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("first@example.com"), Arrays.asList(dialog.getItems()));
		dialog.clickOnItem(0);
		JSONObject done = last(await());
		assertEquals("first@example.com", done.getString("authID"));
		assertNotEquals(secondID, done.getString("galneniaID"));
	}

	@Test
	public void noGoogleAccountEndsAt110WithADialogThenAnAddedAccountSignsIn() throws Exception {
		List<JSONObject> sent = authenticate(false, false);
		assertEquals(Arrays.asList(1, 110), states(sent));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Unable to find GoogleID", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		addAccount("player@example.com", "google-token-6");
		sent = authenticate(false, false);
		assertEquals(Arrays.asList(1, 2, 3, 4, 6, 10), states(sent));
	}

	@Test
	public void savedTokenTheServerDoesNotKnowFetchesANewOne() throws Exception {
		addAccount("player@example.com", "google-token-5");
		preferences().edit().putString("GOO_ACC", "player@example.com").putString("ASO_TOK", "unknown-token").commit();
		List<JSONObject> sent = authenticate(false, false);
		assertEquals(Arrays.asList(5, 2, 3, 4, 6, 10), states(sent));
		assertNotEquals("unknown-token", last(sent).getString("galneniaToken"));
		assertEquals(last(sent).getString("galneniaToken"), preferences().getString("ASO_TOK", ""));
	}
}
