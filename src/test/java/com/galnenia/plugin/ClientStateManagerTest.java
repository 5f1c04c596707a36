/*
 * Drives ClientStateManager with real broadcasts and shadowed system services, then checks the
 * lines it logs under the Unity tag, each in the form "Obj.method: a,b". The battery and Wi-Fi
 * helpers send a broadcast and then idle the main looper, so the receivers run before any
 * assertion. Mobile signal is set on the TelephonyManager shadow and is reported without idling.
 * The network tests set the active network type first, because the expected messages show that
 * only the active type's signal reaches Unity. The activity built in startGame supplies every
 * system service the helpers use.
 */
package com.galnenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ClientStateManagerTest {
	private Activity activity;
	/**
	 * "Obj" is the Unity object name that starts every expected message; JUnit builds a fresh
	 * instance, and so a fresh manager, for each test.
	 */
	private final ClientStateManager csm = new ClientStateManager("Obj");

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume; the helpers send their
		// broadcasts and get their system services through it.
		activity = Robolectric.buildActivity(GalneniaGameActivity.class).setup().get();
	}

	/** Unity messages since the last call. */
	private List<String> unity() {
		List<String> out = new ArrayList<>();
		// Reading the log and then clearing it means each call returns only what was logged since
		// the previous call, so one test can assert in stages.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
		ShadowLog.clear();
		return out;
	}

	private void battery(int status, int level) {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level));
		// Idling the main looper delivers the queued broadcast to the registered receivers before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void active(int type) {
		// Only the active network changes: a connected NetworkInfo of the given type with subtype
		// 0, which decides which signal source is reported.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void wifi(int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The RSSI broadcast is what makes the listener read the connection info just set; without
		// it the new rssi would not be reported.
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void mobile(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
		// Only the CDMA and GSM parts vary; the other radio types get default strengths.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(cdma, gsm,
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
	}

	/** GSM strength from its asu (rssi = 2 * asu - 113 dBm); 99: unknown. */
	private void gsm(int asu) {
		// For example, asu 6 gives 2*6-113 = -101 dBm, reported as 50, and asu 31 gives -51 dBm,
		// reported as 100; 99 passes Integer.MAX_VALUE, which is reported as 0.
		mobile(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(asu == 99 ? Integer.MAX_VALUE : 2 * asu - 113, 0, 0));
	}

	@Test
	public void batteryBroadcastReachesUnity() {
		csm.startBatteryInfoListener();
		battery(2, 77);
		// The message carries the broadcast's status and then its level, unchanged.
		assertEquals(Arrays.asList("Obj.onBatteryInfoChange: 2,77"), unity());
	}

	@Test
	public void wifiAndMobileSignalsReachUnity() {
		csm.startNetworkInfoListener();
		active(ConnectivityManager.TYPE_WIFI);
		wifi(-77);
		activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		active(ConnectivityManager.TYPE_MOBILE);
		gsm(6);
		// The first number is the ConnectivityManager type, 1 for Wi-Fi and 0 for mobile. The rssi
		// broadcast and the network-state broadcast each report -77 dBm as 50. After the switch,
		// GSM asu 6 reports 50 as mobile.
		assertEquals(Arrays.asList("Obj.onNetworkInfoChange: 1,50", "Obj.onNetworkInfoChange: 1,50", "Obj.onNetworkInfoChange: 0,50"), unity());
	}

	@Test
	public void levelsAreScaledAndClamped() {
		csm.startNetworkInfoListener();
		active(ConnectivityManager.TYPE_WIFI);
		wifi(-55);
		wifi(-100);
		wifi(0);
		gsm(6); // Wi-Fi is active: mobile signal sends nothing
		active(ConnectivityManager.TYPE_MOBILE);
		wifi(-77); // mobile is active: Wi-Fi sends nothing
		gsm(31);
		gsm(99);
		// CDMA -92 dBm / -130 Ec/Io gives 50, EVDO -105 dBm / snr 8 gives 25: the lower wins
		mobile(new CellSignalStrengthCdma(-92, -130, -105, -130, 8), new CellSignalStrengthGsm());
		// an unknown EVDO snr leaves the CDMA level
		mobile(new CellSignalStrengthCdma(-92, -130, -105, -130, -1), new CellSignalStrengthGsm());
		// Wi-Fi -55 dBm maps to 100; both -100 and 0 map to 0. For mobile, asu 31 maps to 100 and
		// unknown asu maps to 0, followed by the two CDMA results.
		assertEquals(Arrays.asList("Obj.onNetworkInfoChange: 1,100", "Obj.onNetworkInfoChange: 1,0", "Obj.onNetworkInfoChange: 1,0",
				"Obj.onNetworkInfoChange: 0,100", "Obj.onNetworkInfoChange: 0,0", "Obj.onNetworkInfoChange: 0,25", "Obj.onNetworkInfoChange: 0,50"), unity());
	}

	@Test
	public void pauseUnregistersAndResumeRegistersOnce() {
		csm.startBatteryInfoListener();
		csm.startNetworkInfoListener();
		active(ConnectivityManager.TYPE_MOBILE);
		// The second pause must do no harm; while paused, neither the battery broadcast nor the
		// signal change produces a message.
		csm.onPause();
		csm.onPause();
		battery(1, 10);
		gsm(6);
		assertEquals(Arrays.asList(), unity());
		csm.onResume();
		// Two resumes must register only once, so each event afterwards yields exactly one
		// message.
		csm.onResume();
		battery(1, 10);
		gsm(6);
		assertEquals(Arrays.asList("Obj.onBatteryInfoChange: 1,10", "Obj.onNetworkInfoChange: 0,50"), unity());
	}

	@Test
	public void stopEndsOneAndDisposeEndsBothForGood() {
		csm.startBatteryInfoListener();
		csm.startNetworkInfoListener();
		active(ConnectivityManager.TYPE_MOBILE);
		// Stopping the battery listener leaves the network listener running, so only the mobile
		// message arrives.
		csm.stopBatteryInfoListener();
		battery(1, 10);
		gsm(6);
		assertEquals(Arrays.asList("Obj.onNetworkInfoChange: 0,50"), unity());
		csm.startBatteryInfoListener();
		// After dispose, no resume or start call brings either listener back.
		csm.dispose();
		csm.onResume();
		csm.startBatteryInfoListener();
		csm.startNetworkInfoListener();
		battery(1, 10);
		gsm(6);
		assertEquals(Arrays.asList(), unity());
	}
}
