/*
 * Plays the game's side of the SDK: it calls UnityPaymentInterface's string commands such as Init,
 * Login, Pay, WXLogin and IxvaTraLogin, works the SDK screens that those calls start, and reads
 * the Unity messages, listener calls and toasts that come back. SDK work runs on background
 * threads and answers on the main looper, so every wait goes through until, which sleeps and
 * advances the looper in turns. Registration gets its SMS code from a system property keyed by the
 * mobile number. Tests that switch PayTask or WXApiStandIn into another mode switch it back in
 * finally, because the setting is made on the class and would reach later tests.
 */
package com.galnenia.chinasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galnenia.chinasdk.LoginResultListener.LoginErrorType;
import com.galnenia.chinasdk.RefreshResultListener.RefreshErrorType;
import com.galnenia.chinasdk.utils.ChinaSdkLapper;
import com.galnenia.chinasdk.utils.Constant;
import com.galnenia.chinasdk.utils.SdkUtil;
import com.ixvatra.ToramOnline.wxapi.WXEntryActivity;
import com.ixvatra.xiaoyouauthpaysdk.SdkActivity;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPaymentInterfaceTest {
	static final String WEB = "https://web.game-platform.example";
	Activity activity;
	UnityPaymentInterface unity;
	final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() {
		// StandInServer is started before each test, and the log is cleared so that message
		// indexes such as get(1) count from this test's Init.
		StandInServer.start();
		ShadowLog.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The payment object is pointed at this test's fresh activity, where started SDK screens
		// are then looked for.
		unity = UnityPaymentInterface.GetPaymentObject();
		unity.setCurrentActivity(activity);
	}

	void init(String distributionCode) {
		// Init's last two arguments name the Unity object and method that receive the WeChat
		// check, here Init.OnWx, and that later receive Login results when no target is given.
		unity.UnityCallPayment("Init", distributionCode, WEB, "1001", "wx0001", "true", "Init", "OnWx");
	}

	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}

	/** Runs the main looper (and its clock) until the condition holds, while background work goes on. */
	static void until(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of a 20 ms real sleep, which lets background threads run, followed by
		// 100 ms of looper time, which fires delayed main-thread tasks; a condition still false
		// after that fails the assertion below.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	static Callable<Boolean> unityTold(final String message) {
		return () -> unityMessages().contains(message);
	}

	static View view(Activity screen, String id) {
		// Looks up the id by its resource name in the screen's package; findViewById then returns
		// null when the screen has no such view, and the waits below rely on that.
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	static void type(Activity screen, String id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	/** The SDK's screen that the game's call started, opened as Android would. */
	SdkActivity sdkScreen() throws Exception {
		// The SDK opens its screen asynchronously, so this waits until the activity has started
		// one and then builds it with that intent, as Android would.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SdkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** A new player registers on the SDK's login screen with the code the SMS brings. */
	void registerOnSdkScreen() throws Exception {
		final SdkActivity sdk = sdkScreen();
		// "139" plus eight digits from the clock, e.g. a microsecond count ending in 67890123
		// gives 13967890123, so each run registers a different number.
		final String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		// The screen may open on a remembered account, and switching account first leads to the
		// register page.
		until(() -> view(sdk, "xy_register_page_btn") != null || view(sdk, "xy_change_account_btn") != null);
		if (view(sdk, "xy_change_account_btn") != null) view(sdk, "xy_change_account_btn").performClick();
		view(sdk, "xy_register_page_btn").performClick();
		type(sdk, "xy_new_account_input", mobile);
		view(sdk, "xy_get_verification_btn").performClick();
		// The verification code arrives as the system property standin.sms.<mobile> once the SMS
		// request has been handled.
		until(() -> System.getProperty("standin.sms." + mobile) != null);
		type(sdk, "xy_verification_input", System.getProperty("standin.sms." + mobile));
		type(sdk, "xy_new_password_input", "secret99");
		view(sdk, "xy_register_btn").performClick();
		// Registration is complete when the SDK screen finishes.
		until(sdk::isFinishing);
	}

	/** Pays on the SDK's pay screen with Alipay and answers the screen. */
	SdkActivity payOnSdkScreen() throws Exception {
		SdkActivity pay = sdkScreen();
		view(pay, "xy_ali_pay_btn").performClick();
		return pay;
	}

	@Test
	public void initSetsAppDataCreatesSdkAndTellsUnityWhetherWeChatIsThere() {
		init("cn");
		assertEquals("cn", ChinaSdkLapper.getDistributeCode());
		// The web server URL is stored with a trailing slash added.
		assertEquals(WEB + "/", ChinaSdkLapper.getGalneniaWebServerUrl());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		init("cn");
		// Installing the com.tencent.mm package turns the Init report from false to true.
		assertEquals("[Init.OnWx: false, Init.OnWx: true]", unityMessages().toString());
		assertEquals("0.0.1", ChinaGalneniaSdk.getVersion(activity));
		assertEquals("galnenia", Constant.getPlatform(activity));
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		// Without the app's metadata, the platform falls back to its debug value.
		assertEquals("galneniaDebug", Constant.getPlatform(activity));
	}

	@Test
	public void loginGetsGalneniaIdAndTokenThenRefreshGetsANewToken() throws Exception {
		init("cn");
		ChinaGalneniaSdk.login(activity, "Game", "OnLogin");
		registerOnSdkScreen();
		until(() -> unityMessages().toString().contains("Game.OnLogin: "));
		String id = unity.UnityGetProperty("GalneniaID");
		String token = unity.UnityGetProperty("GalneniaToken");
		// The index is 1 because Init's WeChat report is message 0; the login message carries the
		// id and the token joined by a comma.
		assertEquals("Game.OnLogin: " + id + "," + token, unityMessages().get(1));
		// The token is checked by asking the auth server's getAsoid endpoint which id it belongs
		// to.
		assertEquals(id, SdkUtil.httpGet(Constant.getGalneniaAuthUrl() + "/getAsoid?at=" + token));
		assertTrue(unity.UnityGetProperty("PlatformID").matches("\\d+"));
		// Property names are matched case-sensitively, so platformID is unknown and gives null.
		assertNull(unity.UnityGetProperty("platformID"));

		ChinaGalneniaSdk.refreshToken(activity, "Game", "OnRefresh");
		until(() -> unityMessages().size() == 3);
		String fresh = unityMessages().get(2).substring("Game.OnRefresh: ".length());
		// Refresh sends a token that differs from the login one yet still maps to the same id.
		assertNotEquals(token, fresh);
		assertEquals(id, SdkUtil.httpGet(Constant.getGalneniaAuthUrl() + "/getAsoid?at=" + fresh));
	}

	@Test
	public void aRefusedTokenOrAFailedSdkLoginReachesUnityOrTheListener() throws Exception {
		// The gid goes to the auth server unencoded, so a "+" in it spoils the hash.
		init("cn+1");
		ChinaGalneniaSdk.login(activity, "Game", "OnLogin");
		registerOnSdkScreen();
		until(unityTold("Game.OnLogin: GALNENIA_GETTOKEN"));
		// The listener form of refresh reports the same GALNENIA_GETTOKEN error to the listener
		// instead of to Unity.
		ChinaGalneniaSdk.refreshToken(activity, new RefreshResultListener() {
			public void onSuccess(String token) { heard.add(token); }
			public void onError(RefreshErrorType type) { heard.add(type); }
		});
		until(() -> heard.contains(RefreshErrorType.GALNENIA_GETTOKEN));

		// Logged in on the SDK again (auto-login), the player changes account and closes the screen.
		final LoginResultListener listener = new LoginResultListener() {
			public void onLogin(String galneniaToken, String galneniaId) { heard.add(galneniaId); }
			public void onLogout() {}
			public void onError(LoginErrorType type) { heard.add(type); }
		};
		ChinaGalneniaSdk.login(activity, listener);
		final SdkActivity sdk = sdkScreen();
		until(() -> view(sdk, "xy_change_account_btn") != null);
		view(sdk, "xy_change_account_btn").performClick();
		view(sdk, "xy_close_btn").performClick();
		until(() -> heard.contains(LoginErrorType.PLATFORM_LOGINCHECK));
		assertTrue(ShadowToast.showedToast("账户登陆失败:LoginCheck"));
		// The listener heard both errors, while Unity still holds only Init's report and the
		// failed login, because listener calls send nothing to Unity.
		assertEquals(2, heard.size());
		assertEquals(2, unityMessages().size());

		// The same after the logo, on the game's thread.
		new Thread(() -> ChinaGalneniaSdk.login(activity, listener, true)).start();
		final SdkActivity afterLogo = sdkScreen();
		until(() -> view(afterLogo, "xy_change_account_btn") != null);
		view(afterLogo, "xy_change_account_btn").performClick();
		view(afterLogo, "xy_close_btn").performClick();
		until(() -> heard.size() == 3);
		assertEquals(LoginErrorType.PLATFORM_LOGINCHECK, heard.get(2));
	}

	@Test
	public void payGetsThePurchaseDetailThenPaysOnTheSdkScreen() throws Exception {
		init("cn");
		unity.UnityCallPayment("Login");
		registerOnSdkScreen();
		// Init's Unity object is still the one told.
		until(() -> unityMessages().size() == 2);
		// Login with no target answers on Init's object and method, with the id and token joined
		// by a comma.
		assertEquals("Init.OnWx: " + unity.UnityGetProperty("GalneniaID") + "," + unity.UnityGetProperty("GalneniaToken"), unityMessages().get(1));
		String[] session = {unity.UnityGetProperty("GalneniaID"), unity.UnityGetProperty("GalneniaToken"),
				unity.UnityGetProperty("PlatformID"), unity.UnityGetProperty("PlatformToken"), "device1"};

		unity.UnityCallPayment("Pay", "com.game.shop.gem60", "Gems", "6", "", "", "Shop", "OnPay");
		SdkActivity pay = payOnSdkScreen();
		// The screen shows the last dotted part of the product id and the price with two decimals,
		// so "6" is shown as 6.00.
		assertEquals("gem60", ((TextView) view(pay, "xy_product_name")).getText().toString());
		assertEquals("6.00", ((TextView) view(pay, "xy_product_price")).getText().toString());
		// Unless PayTask.setPaid(true) has been called, the payment is answered as cancelled, and
		// the pay screen finishes.
		until(unityTold("Shop.OnPay: onError: 6001用户中途取消"));
		assertTrue(pay.isFinishing());

		unity.UnityCallPayment("Pay", "gem15", "Gems", "1.5", "", "");
		payOnSdkScreen();
		// The failure of this purchase shows up only as a toast.
		until(() -> "账户充值失败:Purchase".equals(ShadowToast.getTextOfLatestToast()));

		// The SDK pays with the token the game hands it on "IxvaTraLogin".
		unity.UnityCallPayment("IxvaTraLogin", session[0], session[1], session[2], "stale", "device1");
		// With the stale platform token the SDK's token update fails, the error reaches the Pay
		// target and the screen finishes.
		unity.UnityCallPayment("Pay", "com.game.shop.gem60", "Gems", "6", "", "", "Shop", "OnPay");
		SdkActivity stale = payOnSdkScreen();
		until(unityTold("Shop.OnPay: onError: Update Token Failed"));
		assertTrue(stale.isFinishing());

		// Handing back the full session from login lets the paid path succeed.
		unity.UnityCallPayment("IxvaTraLogin", (Object[]) session);
		PayTask.setPaid(true);
		try {
			unity.UnityCallPayment("Pay", "com.game.shop.gem60", "Gems", "6", "", "", "Shop", "OnPay");
			payOnSdkScreen();
			until(unityTold("Shop.OnPay: OK"));
		} finally {
			PayTask.setPaid(false);
		}
	}

	@Test
	public void wxLoginSendsWeChatsCodeOrErrorToUnity() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		init("cn");
		unity.UnityCallPayment("WXLogin", "Game", "OnWx");
		Intent answer = shadowOf(activity).getNextStartedActivity();
		// Building WXEntryActivity with the intent that the WXLogin call started delivers the code
		// in its WXApiStandIn.CODE extra to Unity.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertTrue(unityMessages().contains("Game.OnWx: " + answer.getStringExtra(WXApiStandIn.CODE)));

		// With auth denied, the same flow sends ERROR instead of a code; finally switches it back.
		WXApiStandIn.setAuthDenied(true);
		try {
			unity.UnityCallPayment("WXLogin", "Game", "OnWx");
			Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
			until(unityTold("Game.OnWx: ERROR"));
		} finally {
			WXApiStandIn.setAuthDenied(false);
		}
	}

	@Test
	public void ixvaTraLoginAnswersPropertiesAndARefusedPurchaseDetailReachesUnity() throws Exception {
		init("cn");
		// The first four arguments become GalneniaID, GalneniaToken, PlatformID and PlatformToken,
		// each readable back by name.
		unity.UnityCallPayment("IxvaTraLogin", "100777", "notIssued", "42", "sdkToken", "device1");
		assertEquals("100777", unity.UnityGetProperty("GalneniaID"));
		assertEquals("notIssued", unity.UnityGetProperty("GalneniaToken"));
		assertEquals("42", unity.UnityGetProperty("PlatformID"));
		assertEquals("sdkToken", unity.UnityGetProperty("PlatformToken"));
		unity.UnityCallPayment("Pay", "com.game.gem60", "Gems", "6", "", "", "Shop", "OnPay");
		// With this session the purchase-detail step fails; the error goes to the Pay target and
		// no SDK screen is started.
		until(unityTold("Shop.OnPay: PurchaseDetailTask Get Purchase Detail Error."));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
