/*
 * Runs IxvatraAuthPaySdk's login, registration, password reset and pay screens end to end against
 * StandInServer and WXApiStandIn. The SDK starts SdkActivity; the test builds that activity from
 * the recorded intent, fills in fields and clicks views found by resource name, then polls with
 * until while answers arrive on other threads. Results are read from the auth and pay listeners,
 * which append to heard, and from the latest toast. SMS codes are read from the
 * "standin.sms.<mobile>" system property. setUp starts the server, forgets any saved account and
 * initialises the SDK with "7" and "wx7".
 */
package com.ixvatra.xiaoyouauthpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvatra.ToramOnline.IxvatraSDKTest;
import com.ixvatra.ToramOnline.wxapi.WXPayEntryActivity;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraAuthListener;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraPayListener;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IxvatraAuthPaySdkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Listener events in arrival order; in most tests the first entry comes from register().
	 */
	private final List<String> heard = new ArrayList<String>();
	private Activity host;

	private final IxvatraAuthListener auth = new IxvatraAuthListener() {
		public void onSuccesed(String sId, String sToken) { heard.add("ok " + sId + " " + sToken); }
		public void onError(String sError) { heard.add("error " + sError); }
	};
	private final IxvatraPayListener pay = new IxvatraPayListener() {
		public void onSuccesed(String sFlag) { heard.add("paid " + sFlag); }
		public void onError(String sError) { heard.add("unpaid " + sError); }
	};

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Each test starts with no saved account or token, so the first login page is the
		// code-login page.
		forget();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		IxvatraAuthPaySdk.onCreate(host, "7", "wx7", true);
	}

	@Test
	public void newPlayerRegistersFromTheCodeLoginPage() throws Exception {
		register();
		assertEquals(1, heard.size());
		// The id is digits starting with 7, and the token is 32 lowercase hex characters.
		assertTrue(heard.get(0), heard.get(0).matches("ok 7\\d+ [0-9a-f]{32}"));
		// the token is kept in the app's own files, not on shared storage
		assertTrue(token(app.getFilesDir()).exists());
		assertFalse(token(Environment.getExternalStorageDirectory()).exists());
	}

	@Test
	public void registeredPlayerLogsInWithACodeAndThePassword() throws Exception {
		String mobile = register();
		// Without the saved account, login opens on the code-login page rather than the auto-login
		// page.
		forget();
		SdkActivity a = login();
		type(a, "xy_codelogin_account_input", mobile);
		askCode(a, "xy_codelogin_verify_btn", mobile);
		type(a, "xy_codelogin_password_input", "secret1");
		click(a, "xy_codelogin_btn");
		// On success the screen finishes; heard[0] is the registration's result and heard[1] is
		// this login's.
		until(() -> a.isFinishing());
		assertTrue(heard.get(1).startsWith("ok 7"));
	}

	@Test
	public void forgottenPasswordIsChangedWithACodeThenLoggedIn() throws Exception {
		String mobile = register();
		forget();
		SdkActivity a = login();
		// From the code-login page, the forgotten-password page is one click away.
		click(a, "xy_forgotpassword_page_btn");
		type(a, "xy_new_account_input", mobile);
		askCode(a, "xy_get_verification_btn", mobile);
		type(a, "xy_new_password_input", "secret2");
		click(a, "xy_change_password_btn");
		until(() -> a.isFinishing());
		assertTrue(heard.get(1).startsWith("ok 7"));
	}

	@Test
	public void savedTokenLogsInOnTheAutoLoginPageAfterItsWait() throws Exception {
		String mobile = register();
		SdkActivity a = login();
		// The auto-login page appears after a wait and shows the saved mobile, then logs in
		// without any click.
		until(() -> view(a, "xy_autologin_account") != null);
		assertEquals(mobile, ((TextView) view(a, "xy_autologin_account")).getText().toString());
		until(() -> a.isFinishing());
		assertTrue(heard.get(1).startsWith("ok 7"));
	}

	@Test
	public void changeAccountGivesTheLoginPageWhoseCloseCancels() throws Exception {
		register();
		SdkActivity a = login();
		until(() -> view(a, "xy_change_account_btn") != null);
		click(a, "xy_change_account_btn");
		// The enabled login button shows that the password login page is ready.
		assertTrue(view(a, "xy_login_btn").isEnabled());
		click(a, "xy_close_btn");
		assertTrue(a.isFinishing());
		// Closing the login page reports a cancel to the auth listener.
		assertEquals("error User Canceled", heard.get(1));
	}

	@Test
	public void wrongPasswordThenTheRightOneLogsInOnceWithTheMobileKeyedWithDashes() throws Exception {
		String mobile = register();
		SdkActivity a = login();
		until(() -> view(a, "xy_change_account_btn") != null);
		click(a, "xy_change_account_btn");
		EditText account = (EditText) view(a, "xy_account_input");
		account.setText("");
		account.requestFocus();
		// Sends the mobile as key events with a dash after the third digit, for example
		// "139-00000001"; the field must drop the dash and keep "13900000001".
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents((mobile.substring(0, 3) + "-" + mobile.substring(3)).toCharArray())) {
			account.dispatchKeyEvent(key);
		}
		assertEquals(mobile, account.getText().toString());
		type(a, "xy_password_input", "wrong12");
		// A wrong password only shows a toast; the screen stays open for another try.
		clickForToast(a, "xy_login_btn", "xy_error_account_password");
		type(a, "xy_password_input", "secret1");
		click(a, "xy_login_btn");
		until(() -> a.isFinishing());
		// Exactly two results: registration and the right password. The refused attempt reaches no
		// listener.
		assertEquals(2, heard.size());
		assertTrue(heard.get(1), heard.get(1).matches("ok 7\\d+ [0-9a-f]{32}"));
	}

	@Test
	public void serverRefusalsShowTheirToastAndReturnToTheForm() throws Exception {
		String mobile = register();
		forget();
		SdkActivity a = login();
		type(a, "xy_codelogin_account_input", mobile);
		askCode(a, "xy_codelogin_verify_btn", mobile);
		type(a, "xy_codelogin_password_input", "wrong12");
		clickForToast(a, "xy_codelogin_btn", "xy_error_account_password");
		// After a refusal the button is enabled again, so the form can be sent once more.
		assertTrue(view(a, "xy_codelogin_btn").isEnabled());

		forget();
		a = login();
		// A random unregistered number gets the server's account error.
		codeLoginForm(a, "13" + (100000000 + new Random().nextInt(900000000)), "123456", "secret1");
		clickForToast(a, "xy_codelogin_btn", "xy_error_account_error");

		forget();
		a = login();
		click(a, "xy_register_page_btn");
		registerForm(a, mobile, "123456");
		// Registering a mobile that already exists is refused, and the form stays usable.
		clickForToast(a, "xy_register_btn", "xy_error_account_exist");
		assertTrue(view(a, "xy_register_btn").isEnabled());
	}

	@Test
	public void formRulesRefuseWithoutARequest() throws Exception {
		SdkActivity a = login();
		// Each row is mobile, code, password and the expected toast. A 5-digit code is refused for
		// the code. Mobiles of 5 or 13 characters or with a letter, and passwords of 5 or 21
		// characters, are refused for length.
		String[][] refused = {
				{"13900000001", "12345", "secret1", "xy_description_verifycode"},
				{"12345", "1234", "secret1", "xy_error_account_password_length"},
				{"1234567890123", "1234", "secret1", "xy_error_account_password_length"},
				{"13900000001", "1234", "12345", "xy_error_account_password_length"},
				{"13900000001", "1234", "123456789012345678901", "xy_error_account_password_length"},
				{"1390000000a", "1234", "secret1", "xy_error_account_password_length"}};
		// The button stays enabled after each refusal, which shows that no request was started.
		for (String[] form : refused) {
			codeLoginForm(a, form[0], form[1], form[2]);
			clickForToast(a, "xy_codelogin_btn", form[3]);
			assertTrue(view(a, "xy_codelogin_btn").isEnabled());
		}
		// a refused account starts no 60 s lock; a sent request does
		type(a, "xy_codelogin_account_input", "12345");
		// The refused account starts no lock. The next request succeeds, a second click within the
		// lock gets the fail toast, and 60 s later a new request works.
		clickForToast(a, "xy_codelogin_verify_btn", "xy_error_account_password_length");
		askCode(a, "xy_codelogin_verify_btn", "13900000001");
		clickForToast(a, "xy_codelogin_verify_btn", "xy_get_verification_result_fail");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		askCode(a, "xy_codelogin_verify_btn", "13900000001");

		click(a, "xy_register_page_btn");
		// the lock still ends after 60 s on another page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		askCode(a, "xy_get_verification_btn", "13900000001");
		((CheckBox) view(a, "xy_user_agreement_check")).setChecked(false);
		// With the agreement unchecked, registration is refused before any request.
		registerForm(a, "13900000001", "123456");
		clickForToast(a, "xy_register_btn", "xy_error_useragreement");
		((CheckBox) view(a, "xy_user_agreement_check")).setChecked(true);
		// On the register page, a 7-digit code, a code with a space and an empty code are each
		// refused for format.
		for (String code : new String[] {"1234567", "12 34", ""}) {
			registerForm(a, "13900000001", code);
			clickForToast(a, "xy_register_btn", "xy_error_verification_format");
		}
		// Back returns to the login page, from which the forgotten-password page is opened.
		click(a, "xy_back_btn");
		click(a, "xy_forgotpassword_page_btn");
		// On the reset page, a code with a letter and a 4-digit code are both refused for format.
		for (String code : new String[] {"12345a", "1234"}) {
			registerForm(a, "13900000001", code);
			clickForToast(a, "xy_change_password_btn", "xy_error_verification_format");
		}
		assertTrue(view(a, "xy_change_password_btn").isEnabled());
	}

	@Test
	public void payShowsTheOrderAndEachButtonStartsItsPayment() throws Exception {
		register();
		// The pay screen shows the given product name and price string.
		IxvatraAuthPaySdk.Pay(host, "order-1", "gem60", "com.example.gem60", "6.00", pay);
		SdkActivity a = started();
		assertEquals("gem60", ((TextView) view(a, "xy_product_name")).getText().toString());
		assertEquals("6.00", ((TextView) view(a, "xy_product_price")).getText().toString());
		click(a, "xy_ali_pay_btn");
		// One click disables both pay buttons, so only one payment can start.
		assertFalse(view(a, "xy_ali_pay_btn").isEnabled());
		assertFalse(view(a, "xy_wx_pay_btn").isEnabled());
		until(() -> a.isFinishing());
		assertEquals(string("xy_pay_result_fail"), ShadowToast.getTextOfLatestToast());
		// PayTask is unpaid here, so the listener hears the status number with its memo, and the
		// fail toast shows.
		assertEquals("unpaid 6001用户中途取消", heard.get(1));
		IxvatraAuthPaySdk.Pay(host, "order-0", "gem60", "com.example.gem60", "", pay);
		SdkActivity unsigned = started();
		click(unsigned, "xy_ali_pay_btn");
		until(() -> unsigned.isFinishing());
		// With an empty fifth argument, the Alipay button fails with "Ali Sign failed" instead of
		// paying.
		assertEquals("unpaid Ali Sign failed", heard.get(2));

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing the WeChat package lets the WeChat button start a payment.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		IxvatraAuthPaySdk.Pay(host, "order-2", "gem60", "com.example.gem60", "6.00", pay);
		SdkActivity b = started();
		click(b, "xy_wx_pay_btn");
		assertFalse(view(b, "xy_wx_pay_btn").isEnabled());
		// WXApiStandIn unpaid gives -2 on the pay listener.
		assertEquals("unpaid -2", answerOfWeChat(b));
		assertEquals(string("xy_pay_result_fail"), ShadowToast.getTextOfLatestToast());
		WXApiStandIn.setPaid(true);
		// finally resets the static paid flag even if an assertion fails, so later tests start
		// unpaid.
		try {
			IxvatraAuthPaySdk.Pay(host, "order-3", "gem60", "com.example.gem60", "6.00", pay);
			SdkActivity c = started();
			click(c, "xy_wx_pay_btn");
			assertEquals("paid 0", answerOfWeChat(c));
			assertEquals(string("xy_pay_result_success"), ShadowToast.getTextOfLatestToast());
		} finally {
			WXApiStandIn.setPaid(false);
		}
	}

	/** Runs the entry activity that WeChat's answer starts, as Android would; answers what the pay listener heard, once the pay screen closed. */
	private String answerOfWeChat(SdkActivity screen) throws Exception {
		// WeChat's answer activity can be started after the click returns, so the test polls for
		// it.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The answer must land on WXPayEntryActivity, which hands the result back to the pay
		// screen.
		assertEquals(WXPayEntryActivity.class, IxvatraSDKTest.answerOfWeChat().getClass());
		until(() -> screen.isFinishing());
		return heard.get(heard.size() - 1);
	}

	@Test
	public void backOnTheCodeLoginPageAndOnThePayPageCancels() throws Exception {
		SdkActivity a = login();
		click(a, "xy_codelogin_back_btn");
		assertTrue(a.isFinishing());
		IxvatraAuthPaySdk.Pay(host, "order-6", "gem60", "com.example.gem60", "6.00", pay);
		SdkActivity b = started();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		// Back on the code-login page gives the auth listener a cancel, and back on the pay page
		// gives the pay listener one.
		assertEquals("[error User Canceled, unpaid User Canceled]", heard.toString());
	}

	@Test
	public void aToldPayListenerHearsNoLaterResult() throws Exception {
		IxvatraAuthPaySdk.Pay(host, "order-4", "gem60", "com.example.gem60", "6.00", pay);
		SdkActivity a = started();
		// Closing reports unpaid User Canceled; the PaySuccess that follows reaches no one.
		click(a, "xy_close_btn");
		assertTrue(a.isFinishing());
		IxvatraAuthPayUtils.PaySuccess("0");
		IxvatraAuthPaySdk.Pay(host, "order-5", "gem60", "com.example.gem60", "6.00", pay);
		started();
		// The second pay hears the first PaySuccess; the later success and cancel are dropped, so
		// a listener is told once.
		IxvatraAuthPayUtils.PaySuccess("0");
		IxvatraAuthPayUtils.UserCancel("late");
		assertEquals("[unpaid User Canceled, paid 0]", heard.toString());
	}

	/** A new player registers through the login screen; the account stays saved. */
	private String register() throws Exception {
		// An 11-digit number from 13100000000 to 13999999999, so each call registers an account
		// the server has not seen before.
		String mobile = "13" + (100000000 + new Random().nextInt(900000000));
		SdkActivity a = login();
		assertTrue(view(a, "xy_codelogin_btn").isEnabled());
		click(a, "xy_register_page_btn");
		type(a, "xy_new_account_input", mobile);
		askCode(a, "xy_get_verification_btn", mobile);
		type(a, "xy_new_password_input", "secret1");
		click(a, "xy_register_btn");
		until(() -> a.isFinishing());
		return mobile;
	}

	/** As a new process on this device with nothing saved. */
	private void forget() throws Exception {
		// The saved account is a private static field, emptied by reflection; the token is emptied
		// through the SDK and its file is deleted.
		Field account = IxvatraAuthPayUtils.class.getDeclaredField("m_sUserAccount");
		account.setAccessible(true);
		account.set(null, "");
		IxvatraAuthPaySdk.SetIxvatraToken("");
		token(app.getFilesDir()).delete();
	}

	private static File token(File root) {
		// The token file lives under the given root plus IXVATRA_PATH, which lets one test check
		// both app files and external storage.
		return new File(root.getAbsolutePath() + XY_Constants.IXVATRA_PATH, XY_Constants.IXVATRA_TOKEN_FILE);
	}

	/** Opens the login screen and waits for its first page. */
	private SdkActivity login() throws Exception {
		IxvatraAuthPaySdk.login(host, auth);
		SdkActivity a = started();
		// The content view gets a child only once the first page is built, which can take a few
		// looper rounds.
		until(() -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		return a;
	}

	private SdkActivity started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Robolectric records started activities instead of running them; this takes the next
		// recorded intent and builds SdkActivity from it.
		return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
	}

	/** Requests a code for the mobile and types the one the SMS brings into the page's code field. */
	private void askCode(Activity a, String button, String mobile) throws Exception {
		// Clearing the property first means the value read afterwards comes from this request, not
		// from an earlier one.
		System.clearProperty("standin.sms." + mobile);
		// Code-login buttons use the code-login fields; the others use the fields the register and
		// reset pages share.
		type(a, button.startsWith("xy_codelogin") ? "xy_codelogin_account_input" : "xy_new_account_input", mobile);
		clickForToast(a, button, "xy_get_verification_result_success");
		type(a, button.startsWith("xy_codelogin") ? "xy_codelogin_verify_input" : "xy_verification_input", System.getProperty("standin.sms." + mobile));
	}

	private void codeLoginForm(Activity a, String mobile, String code, String password) {
		type(a, "xy_codelogin_account_input", mobile);
		type(a, "xy_codelogin_verify_input", code);
		type(a, "xy_codelogin_password_input", password);
	}

	private void registerForm(Activity a, String mobile, String code) {
		type(a, "xy_new_account_input", mobile);
		type(a, "xy_verification_input", code);
		type(a, "xy_new_password_input", "secret1");
	}

	private void clickForToast(Activity a, String button, String toast) throws Exception {
		// Resetting first means only a toast raised by this click can match.
		ShadowToast.reset();
		click(a, button);
		until(() -> string(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	private View view(Activity a, String name) {
		// Ids are looked up by resource name at run time.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	private void click(Activity a, String name) {
		// performClick is true only if a click listener ran, so a view without one fails here.
		assertTrue(name, view(a, name).performClick());
	}

	private String string(String name) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	/** Runs the main looper (its clock too) until the condition holds; server answers come in meanwhile. */
	private void until(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds, each moving the looper clock 100 ms and sleeping 10 ms: about 20 s of
		// looper time and 2 s of real time. The final assertion fails if the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}
}
