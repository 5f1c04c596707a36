/*
 * Drives the plugin's network and battery listeners inside a Robolectric-built ExtendedActivity
 * and checks the messages they send to Unity, read back from the log tag "Unity" as
 * "object.method: payload". Each test starts a listener on PluginMain, sets the shadow
 * connectivity, Wi-Fi, telephony or battery state, fires a broadcast or a signal update, and
 * compares the newest message with the JSON it expects. Stopping a listener or pausing the
 * activity is checked by counting messages before and after and finding no new ones.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfomationTest {

	private static final String RSSI = WifiManager.RSSI_CHANGED_ACTION;
	private ActivityController<ExtendedActivity> game;
	private final PluginMain plugin = PluginMain.getInstance();

	/** The messages sent to Unity so far. */
	static List<String> unity() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
		return out;
	}

	/**
	 * Returns the newest Unity message, or null when none has been logged; the other test classes
	 * read messages through it too.
	 */
	static String last() {
		List<String> all = unity();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Before
	public void setUp() {
		// Clears DeviceInfomation's static instance so listener state built for an earlier test's
		// activity does not carry into this one.
		ReflectionHelpers.setStaticField(DeviceInfomation.class, "instance", null);
		// setup() takes the activity through create, start and resume, so the pause and resume
		// test starts from the resumed state.
		game = Robolectric.buildActivity(ExtendedActivity.class).setup();
	}

	private void network(int type) {
		// A negative type means no active network: the connectivity manager then reports null,
		// which the plugin sends as type 15 with level 0.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private String send(Intent intent) {
		game.get().sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled first; without this, last() would still
		// return the message from before the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		return last();
	}

	private String wifi(int rssi, String action) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) game.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return send(new Intent(action));
	}

	private String mobile(CellSignalStrength cell) {
		TelephonyManager tm = (TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE);
		// The new signal strength reaches the plugin's listener without a looper idle, so the
		// message can be read at once.
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(cell)).build());
		return last();
	}

	private static String net(int type, int level) {
		// Type is the ConnectivityManager constant that is sent, 1 for Wi-Fi and 0 for mobile.
		return "PluginController.NetworkInfoReceiver: {\"type\":" + type + ",\"level\":" + level + "}";
	}

	@Test
	public void networkListenerReportsWifiMobileAndNoneUntilStopped() {
		plugin.startNetworkInfoListener();
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(net(1, 50), wifi(-77, RSSI));
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(net(0, 50), mobile(new CellSignalStrengthGsm(-101, 0, 0)));
		network(-1);
		// With no active network the level is 0 whatever the RSSI, and
		// NETWORK_STATE_CHANGED_ACTION triggers a message just as RSSI_CHANGED_ACTION does.
		assertEquals(net(15, 0), wifi(-77, WifiManager.NETWORK_STATE_CHANGED_ACTION));
		plugin.stopNetworkInfoListener();
		// Counts the messages so far; once stopped, the broadcasts and the signal change below
		// must add none.
		int sent = unity().size();
		network(ConnectivityManager.TYPE_WIFI);
		wifi(-60, RSSI);
		network(ConnectivityManager.TYPE_MOBILE);
		mobile(new CellSignalStrengthGsm(-101, 0, 0));
		assertEquals(sent, unity().size());
	}

	@Test
	public void pauseAndResumeReRegisterOnlyWhatIsStarted() {
		plugin.startNetworkInfoListener();
		plugin.startBatteryInfoListener();
		network(ConnectivityManager.TYPE_WIFI);
		// Only the level extra is set, because this test checks just the message's prefix.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40);
		// Pausing must unregister both receivers, so neither the Wi-Fi nor the battery broadcast
		// below adds a message.
		game.pause();
		int sent = unity().size();
		wifi(-77, RSSI);
		send(battery);
		assertEquals(sent, unity().size());
		game.resume();
		assertEquals(net(1, 50), wifi(-77, RSSI));
		assertTrue(send(battery).startsWith("PluginController.BatteryInfoReceiver: "));
		plugin.stopBatteryInfoListener();
		plugin.stopNetworkInfoListener();
		// After both stops, a pause and resume must not register the receivers again.
		game.pause().resume();
		sent = unity().size();
		wifi(-77, RSSI);
		assertEquals(sent, unity().size());
	}

	@Test
	public void batteryListenerSendsStatusLevelAndScaleUntilStopped() {
		plugin.startBatteryInfoListener();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 2)
			.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200);
		assertEquals("PluginController.BatteryInfoReceiver: {\"status\":2,\"level\":40,\"scale\":200}", send(battery));
		plugin.stopBatteryInfoListener();
		int sent = unity().size();
		send(battery);
		assertEquals(sent, unity().size());
	}

	@Test
	public void wifiRssiMapsOntoZeroToHundred() {
		plugin.startNetworkInfoListener();
		network(ConnectivityManager.TYPE_WIFI);
		// Pairs of RSSI and expected level: -100 and below give 0, -55 and above give 100, and 0
		// itself gives 0 rather than 100; in between, -99 gives 2, -77 gives 50 and -56 gives 96.
		int[][] cases = {{0, 0}, {-100, 0}, {-120, 0}, {-99, 2}, {-77, 50}, {-56, 96}, {-55, 100}, {-30, 100}};
		for (int[] c : cases) {
			assertEquals("rssi " + c[0], net(1, c[1]), wifi(c[0], RSSI));
		}
	}

	@Test
	public void mobileSignalLevels() {
		plugin.startNetworkInfoListener();
		network(ConnectivityManager.TYPE_MOBILE);
		// GSM: unknown asu 99 gives 0, asu 31 saturates
		assertEquals(net(0, 0), mobile(new CellSignalStrengthGsm()));
		assertEquals(net(0, 100), mobile(new CellSignalStrengthGsm(-51, 0, 0)));
		// CDMA -90 dBm gives 57, EVDO -90 dBm 50: EVDO counts unless 0 or above a non-zero CDMA
		assertEquals(net(0, 50), mobile(new CellSignalStrengthCdma(-90, -90, -90, -90, 7)));
		assertEquals(net(0, 57), mobile(new CellSignalStrengthCdma(-90, -90, -90, -90, 0)));
		assertEquals(net(0, 57), mobile(new CellSignalStrengthCdma(-90, -90, -90, -90, -1))); // EVDO snr unknown
		// A CDMA Ec/Io of -160 pulls the CDMA level down to 12; EVDO's 50 is above that non-zero
		// level, so 12 is sent.
		assertEquals(net(0, 12), mobile(new CellSignalStrengthCdma(-90, -160, -90, -90, 7)));
	}
}
