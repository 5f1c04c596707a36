/*
 * Calls IxvatraSDK through UnityCall, command name first and then its string arguments, against
 * WXApiStandIn and PayTask, whose static flags choose each outcome. WeChat answers by starting an
 * entry activity, which answerOfWeChat builds; the result then appears as the last Unity log line.
 * Alipay answers later, so aliPay polls. The flags are reset before and after each test because
 * they are static and shared across the sandbox. The static helpers are also used by
 * IxvatraAuthPaySdkTest.
 */
package com.ixvatra.ToramOnline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game's bridge as Unity calls it: WeChat login and pay, Alipay, init and finish login. */
@RunWith(RobolectricTestRunner.class)
public class IxvatraSDKTest {
	/**
	 * The SDK is a singleton that outlives each test, so setUp gives it a new activity and clears
	 * the log.
	 */
	private final IxvatraSDK sdk = IxvatraSDK.GetInstance();

	/** Leaves the stand-ins unpaid for the tests that follow in this sandbox. */
	@After
	public void tearDown() {
		WXApiStandIn.setPaid(false);
		WXApiStandIn.setAuthDenied(false);
		PayTask.setPaid(false);
	}

	@Before
	public void setUp() {
		sdk.SetCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		WXApiStandIn.setPaid(false);
		WXApiStandIn.setAuthDenied(false);
		PayTask.setPaid(false);
		ShadowLog.clear();
	}

	static void setWeChat(boolean installed) {
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.tencent.mm";
			// WxInit's answer follows whether this package is installed.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		} else {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
		}
	}

	/** Runs the entry activity WeChat started, as Android would; null when nothing was started. */
	@SuppressWarnings("unchecked")
	public static Activity answerOfWeChat() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		// The started component's class name is resolved by reflection, so Robolectric can build
		// that activity from the intent and run its create path.
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	static String lastUnity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Returns null when nothing was logged, so assertNull can prove that Unity heard nothing.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static String lastLog(String prefix) {
		String found = null;
		// Keeps the last matching line, so earlier Init calls do not hide the latest one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IxvatraAuthPaySdk"))
			if (item.msg.startsWith(prefix))
				found = item.msg;
		return found;
	}

	@Test
	public void wxInitTellsWhetherWeChatIsThere() {
		setWeChat(false);
		sdk.UnityCall("WxInit", "wx01", "Obj", "OnInit");
		assertEquals("Obj.OnInit: false", lastUnity());
		// an empty app id asks nothing and repeats the last answer
		setWeChat(true);
		sdk.UnityCall("WxInit", "", "Obj", "OnInit");
		assertEquals("Obj.OnInit: false", lastUnity());
		sdk.UnityCall("WxInit", "wx01", "Obj", "OnInit");
		assertEquals("Obj.OnInit: true", lastUnity());
	}

	@Test
	public void wxLoginGivesTheCodeOrTheRefusal() throws Exception {
		setWeChat(true);
		sdk.UnityCall("WxInit", "wx01", "Obj", "OnInit");
		sdk.UnityCall("WxLogin", "Obj", "OnLogin");
		// peek leaves the intent queued for answerOfWeChat while the test reads the code put in
		// it; Unity must receive that same code.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		String code = answer.getStringExtra(WXApiStandIn.CODE);
		Activity entry = answerOfWeChat();
		assertEquals("Obj.OnLogin: " + code, lastUnity());
		// The entry activity finishes after handing on the answer.
		assertTrue(entry.isFinishing());

		WXApiStandIn.setAuthDenied(true);
		sdk.UnityCall("WxLogin", "Obj", "OnLogin");
		answerOfWeChat();
		// A denied authorization reaches Unity as ERROR:-4.
		assertEquals("Obj.OnLogin: ERROR:-4", lastUnity());
	}

	@Test
	public void wxLoginWithoutWeChatAnswersNothing() throws Exception {
		setWeChat(false);
		sdk.UnityCall("WxInit", "wx01", "Obj", "OnInit");
		ShadowLog.clear();
		sdk.UnityCall("WxLogin", "Obj", "OnLogin");
		// Without WeChat, no activity is started and no Unity line is logged.
		assertNull(answerOfWeChat());
		assertNull(lastUnity());
	}

	@Test
	public void wxPayIsErrorUnpaidAndOkPaid() throws Exception {
		setWeChat(true);
		sdk.UnityCall("WxInit", "wx01", "Obj", "OnInit");
		sdk.UnityCall("WxPay", "Obj", "OnPay", "wx01", "p1", "prepay1", "Sign=WXPay", "n1", "1700000000", "s1");
		Activity entry = answerOfWeChat();
		assertEquals("Obj.OnPay: ERROR", lastUnity());
		assertTrue(entry.isFinishing());

		WXApiStandIn.setPaid(true);
		sdk.UnityCall("WxPay", "Obj", "OnPay", "wx01", "p1", "prepay2", "Sign=WXPay", "n2", "1700000001", "s2");
		answerOfWeChat();
		assertEquals("Obj.OnPay: OK", lastUnity());
	}

	private static String aliPay(String order) throws InterruptedException {
		ShadowLog.clear();
		IxvatraSDK.GetInstance().UnityCall("AliPay", "Obj", "OnAliPay", order, "a+b/c=");
		// Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
		// that a result posted to it is delivered.
		for (int i = 0; i < 500 && lastUnity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lastUnity();
	}

	@Test
	public void aliPayIsErrorUnpaidAndStatusWithMemoPaid() throws Exception {
		sdk.UnityCall("AliInit", "Obj", "OnAliInit");
		assertEquals("Obj.OnAliPay: ERROR", aliPay("out_trade_no=\"o1\"&total_fee=\"6\""));
		PayTask.setPaid(true);
		String paid = aliPay("out_trade_no=\"o2\"&total_fee=\"6\"");
		// A paid order reports its status number followed directly by the memo.
		assertEquals("Obj.OnAliPay: 9000支付成功", paid);
	}

	@Test
	public void initAndFinishLoginKeepTokensOutOfTheLog() {
		sdk.UnityCall("Init", "dc", "https://web.example", "42", "true");
		assertTrue(lastLog("IxvatraSDK.Init:").endsWith("m_sGameId = 42, m_isDebug = true"));
		sdk.UnityCall("Init", "dc", "https://web.example", "42", "TRUE");
		// The uppercase form turns debug off.
		assertTrue(lastLog("IxvatraSDK.Init:").endsWith("m_isDebug = false"));

		sdk.UnityCall("FinishLogin", "g1", "gtoken", "p1", "ptoken", "dev1");
		String log = lastLog("IxvatraSDK.FinishLogin:");
		assertTrue(log, log.contains("m_sGalneniaID = g1") && log.contains("m_sPlatformID = p1") && log.contains("m_sDeviceId = dev1"));
		// The ids and the device id are logged, and neither token appears.
		assertFalse(log, log.contains("gtoken") || log.contains("ptoken"));
	}
}
