package com.ixvatra.xiaoyouauthpaysdk;

import static com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraAuthListener;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils.IxvatraPayListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The SDK's WeChat login and its pay screen's Alipay and WeChat buttons, answered by the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAliPayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity game;
	private final StringBuilder heard = new StringBuilder();

	/** Leaves the stand-ins unpaid for the tests that follow in this sandbox. */
	@After
	public void tearDown() {
		WXApiStandIn.setPaid(false);
		WXApiStandIn.setAuthDenied(false);
		PayTask.setPaid(false);
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		WXApiStandIn.setPaid(false);
		WXApiStandIn.setAuthDenied(false);
		PayTask.setPaid(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		IxvatraAuthPaySdk.onCreate(game, "42", "wx01", true);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** Runs the entry activity WeChat started, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity answerOfWeChat() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	private boolean logged(String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IxvatraAuthPaySdk"))
			if (item.msg.startsWith(prefix))
				return true;
		return false;
	}

	/** A new player registered through the SDK, so that it holds a token the server issued. */
	private void registerPlayer() throws Exception {
		final String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		IxvatraAuthPayUtils.GetVerification(game, mobile);
		waitFor(() -> System.getProperty("standin.sms." + mobile) != null && logged("GetVerification ="));
		ShadowLog.clear();
		IxvatraAuthPayUtils.NewRegister(game, mobile, "secret12", System.getProperty("standin.sms." + mobile));
		waitFor(() -> logged("ParserAuthResponse =SUCCESS"));
	}

	/** Opens the pay screen as ChinaSdkLapper does, presses one pay button and waits for the answer. */
	private SdkActivity pay(String button) throws Exception {
		heard.setLength(0);
		IxvatraAuthPaySdk.Pay(game, "order" + System.nanoTime(), "Gem", "gem01", "6", new IxvatraPayListener() {
			@Override
			public void onSuccesed(String sFlag) {
				heard.append("paid:").append(sFlag);
			}

			@Override
			public void onError(String sError) {
				heard.append("error:").append(sError);
			}
		});
		SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		screen.findViewById(screen.getResources().getIdentifier(button, IXVATRA_ID_DEF_TYPE, app.getPackageName())).performClick();
		if (button.equals(IXVATRA_ID_WX_PAY_BTN)) {
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			answerOfWeChat();
		}
		waitFor(() -> heard.length() > 0);
		return screen;
	}

	private String text(String name) {
		return app.getString(app.getResources().getIdentifier(name, IXVATRA_STRING_DEF_TYPE, app.getPackageName()));
	}

	@Test
	public void wxLoginGivesTheListenerTheCode() throws Exception {
		final StringBuilder code = new StringBuilder();
		IxvatraAuthPaySdk.WxLogin(game, new IxvatraAuthListener() {
			@Override
			public void onSuccesed(String sFlag, String sMsg) {
				code.append(sFlag);
			}

			@Override
			public void onError(String sError) {
				code.append("error:").append(sError);
			}
		});
		String sent = new SendAuth.Resp(shadowOf(app).peekNextStartedActivity().getExtras()).code;
		answerOfWeChat();
		assertEquals(sent, code.toString());
	}

	@Test
	public void payButtonsAreUnpaidUntilPaymentIsMade() throws Exception {
		registerPlayer();
		String[] buttons = { IXVATRA_ID_ALI_PAY_BTN, IXVATRA_ID_WX_PAY_BTN };
		for (String button : buttons) {
			SdkActivity screen = pay(button);
			assertTrue(button + ": " + heard, heard.toString().startsWith("error:"));
			assertEquals(text(IXVATRA_STRING_PAY_RESULT_FAIL), ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
		PayTask.setPaid(true);
		WXApiStandIn.setPaid(true);
		for (String button : buttons) {
			SdkActivity screen = pay(button);
			assertTrue(button + ": " + heard, heard.toString().startsWith("paid:"));
			assertEquals(text(IXVATRA_STRING_PAY_RESULT_SUCCESS), ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
	}
}
