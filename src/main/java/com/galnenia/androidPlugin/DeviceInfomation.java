/*
 * Tracks network signal and battery state and pushes each change to Unity as a JSON string. One
 * shared instance registers a Wi-Fi broadcast receiver and a telephony listener for network data,
 * and a separate receiver for battery broadcasts. Both network paths first look up the active
 * connection. Each writes the shared type and level fields only when its own kind of network is
 * active or none is, then sends them. Flags remember which listeners the caller started, so pause
 * and resume can unregister and re-register them without losing that request.
 */
package com.galnenia.androidPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DeviceInfomation {
	private static DeviceInfomation instance = null;

	private static final String NETWORKINFO_RECEIVER = "NetworkInfoReceiver";
	/**
	 * Type reported when no network is active; level is then sent as 0.
	 */
	private static final int NETWORKTYPE_NONE = 15;
	// wifi dbm
	private static final int MIN_RSSI = -100;
	/**
	 * RSSI at or above this maps to the full level, and at or below MIN_RSSI to 0; see
	 * calculateSignalLevel.
	 */
	private static final int MAX_RSSI = -55;
	/**
	 * Scale for every reported signal level: both getSignalLevel and calculateSignalLevel return a
	 * value in 0..NUM_LEVEL.
	 */
	private static final int NUM_LEVEL = 100;

	private static final String BATTERYINFO_RECEIVER = "BatteryInfoReceiver";

	/**
	 * Only the start and stop methods change these flags, so pauseDeviceInfoListener and
	 * resumeDeviceInfoListener keep the caller's choice as it was.
	 */
	private boolean networkInfoListening = false;
	private boolean batteryInfoListening = false;

	// networkStatus
	int type = NETWORKTYPE_NONE;
	/**
	 * type and level hold the last state sent, shared by the Wi-Fi receiver and the phone state
	 * listener; level is 0..NUM_LEVEL.
	 */
	int level = 0;

	// getInstance
	public static DeviceInfomation getInstance() {
		if(instance == null) {
			instance = new DeviceInfomation();
		}
		return instance;
	}

	// startNetworkInfoReceiver
	void startNetworkInfoListener() {
		networkInfoListening = true;
		_startNetworkInfoListener();
	}

	// stopNetworkInfoReceiver
	void stopNetworkInfoListener() {
		// The flag is cleared first, so a later pauseDeviceInfoListener will not try to unregister
		// these listeners a second time.
		networkInfoListening = false;
		_stopNetworkInfoListener();
	}

	// startBatteryInfoListener
	void startBatteryInfoListener() {
		batteryInfoListening = true;
		_startBatteryInfoListener();
	}

	// stopBatteryInfoListener
	void stopBatteryInfoListener() {
		batteryInfoListening = false;
		_stopBatteryInfoListener();
	}

	// startNetworkInfoListener
	private void _startNetworkInfoListener() {
		IntentFilter filter = new IntentFilter();
		// Wi-Fi strength changes and Wi-Fi connection changes both lead to setActiveNetworkInfoW.
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		UnityPlayer.currentActivity.registerReceiver(_networkReceiver, filter);
		// Signal strength callbacks drive the mobile path through setActiveNetworkInfo3G; the stop
		// method detaches this same listener object with LISTEN_NONE.
		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	// stopNetworkInfoListener
	private void _stopNetworkInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_networkReceiver);
		getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	// startBatteryInfoListener
	private void _startBatteryInfoListener() {
		IntentFilter filter = new IntentFilter();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering.
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		UnityPlayer.currentActivity.registerReceiver(_batteryReceiver, filter);
	}

	// stopBatteryInfoListener
	private void _stopBatteryInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_batteryReceiver);
	}
	// resumeDeviceInfoListener
	void resumeDeviceInfoListener() {
		// Re-registers only the listeners that were started and not stopped since; any failure is
		// logged through saveState instead of reaching the caller.
		try {
			if (networkInfoListening) _startNetworkInfoListener();
			if (batteryInfoListening) _startBatteryInfoListener();
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
	}
	// pauseDeviceInfoListener
	void pauseDeviceInfoListener() {
		// Unregisters without clearing the flags, so the next resume brings back the same
		// listeners.
		try {
			if (networkInfoListening) _stopNetworkInfoListener();
			if (batteryInfoListening) _stopBatteryInfoListener();
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
	}

	// getTelephonyManager
	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// setActiveNetworkInfo
	private void setActiveNetworkInfo3G(SignalStrength signalStrength) {
		// Runs on each signal strength change and sends only when the active network is mobile or
		// absent, so a Wi-Fi level written by the receiver is not replaced by a cellular one.
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			type = NETWORKTYPE_NONE;
			level = 0;
			sendNetworkInfo();
		} else {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
					// Every mobile subtype is reported as TYPE_MOBILE.
					type = ConnectivityManager.TYPE_MOBILE;
					level = getSignalLevel(signalStrength, NUM_LEVEL);
					sendNetworkInfo();
					break;
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_WIMAX:
					// handled by the wifi receiver
					break;
				default:
					// Any other network kind is logged as its type number and name; nothing is
					// sent and the previous type and level stay.
					PluginUncaughtExceptionHandler.saveState(new Exception( networkInfo.getType() + ":" + networkInfo.getTypeName()));
					break;
			}
		}
	}

	// getSignalLevel
	private static int getSignalLevel(SignalStrength signalStrength, int numLevel) {
		// GSM readings scale asu over 12 steps: asu 6 gives 6*100/12 = 50, and asu 99 is skipped,
		// leaving 0.
		int level = 0;
		if (signalStrength.isGsm()) {
			int asu = signalStrength.getGsmSignalStrength();
			if (asu != 99) {
				level = asu * numLevel / 12;
			}
		} else {
			int dbm = signalStrength.getCdmaDbm();
			int ecio = signalStrength.getCdmaEcio();
			int evdoDbm = signalStrength.getEvdoDbm();
			int evdoSnr = signalStrength.getEvdoSnr();
			int cdmaLevel = 0;
			int evdoLevel = 0;
			int ecioLevel = 0;
			// Each CDMA or EVDO value is shifted so its weak end is 0 and then scaled by its span;
			// values of 0 or above leave that part at 0. Example: dbm -75 gives (-75+110)*100/35 =
			// 100, ecio -130 gives 40*100/80 = 50.
			if (dbm < 0) {
				dbm += 110;
				cdmaLevel = dbm * numLevel / 35;
			}
			if (ecio < 0) {
				ecio += 170;
				ecioLevel = ecio * numLevel / 80;
			}
			if (evdoDbm < 0) {
				evdoDbm += 120;
				evdoLevel = evdoDbm * numLevel / 60;
			}
			// An SNR outside 0..8 (-1, or UNAVAILABLE on newer platforms) is unknown and gives 0.
			int evdoSnrLevel = (evdoSnr >= 0 && evdoSnr <= 8) ? evdoSnr * numLevel / 7 : 0;
			// Each technology keeps the weaker of its two measures. The EVDO level is used unless
			// it is 0 or a nonzero CDMA level is lower: CDMA 50 with EVDO 70 gives 50, CDMA 0 with
			// EVDO 70 gives 70.
			cdmaLevel = cdmaLevel < ecioLevel ? cdmaLevel : ecioLevel;
			evdoLevel = evdoLevel < evdoSnrLevel ? evdoLevel : evdoSnrLevel;
			level = evdoLevel;
			if (level == 0 || (cdmaLevel != 0 && cdmaLevel < level)) {
				level = cdmaLevel;
			}
		}
		// Readings outside the expected spans scale past the ends, so the result is clamped: asu
		// 31 gives 258 and ends as 100.
		level = Math.min(Math.max(level, 0), numLevel);
		return level;
	}

	// getConnectivityManager
	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// getWifiManager 
	private WifiManager getWifiManager() {
		return (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
	}

	// setActiveNetworkInfoW
	private void setActiveNetworkInfoW() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			type = NETWORKTYPE_NONE;
			level = 0;
			sendNetworkInfo();
		} else {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
					// handled by the phone state listener
					break;
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_WIMAX:
					// WiMAX is reported under TYPE_WIFI as well.
					type = ConnectivityManager.TYPE_WIFI;
					// getRssi returns dBm, mapped to 0..NUM_LEVEL by calculateSignalLevel.
					level = calculateSignalLevel(getWifiManager().getConnectionInfo().getRssi(), NUM_LEVEL);
					sendNetworkInfo();
					break;
				default :
					PluginUncaughtExceptionHandler.saveState(new Exception(networkInfo.getType() + ":" + networkInfo.getTypeName()));
					break;
			}
		}
	}

	// setBatteryInfo
	private void setBatteryInfo(Intent intent) {
		// Missing extras default to 0; the raw values are sent, and the charge fraction is level
		// over scale, e.g. 45 of 100.
		int status  = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		int level   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale   = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		JSONObject batteryInfo = new JSONObject();
		// A failed put is logged and the partly filled object is still sent.
		try {
			batteryInfo.put("status", status);
			batteryInfo.put("level", level);
			batteryInfo.put("scale", scale);
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
		// UnitySendMessage
		sendBatteryInfo(batteryInfo);
	}

	// networkInfoListener_
	private PhoneStateListener _phoneStateListener = new PhoneStateListener() {
		// onSignalStrengthsChanged
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			try {
				// Errors from the update are logged instead of leaving the callback; the super
				// call runs either way.
				setActiveNetworkInfo3G(signalStrength);
			} catch (Throwable e) {
				PluginUncaughtExceptionHandler.saveState(e);
			}
			super.onSignalStrengthsChanged(signalStrength);
		}
	};
	private BroadcastReceiver _networkReceiver = new BroadcastReceiver() {
		// onReceive
		@Override public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Both registered actions re-read the active network the same way.
				if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				}
			} catch (Throwable e) {
				PluginUncaughtExceptionHandler.saveState(e);
			}
		}
	};

	// BatteryInfoListener
	private BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					setBatteryInfo(intent);
				}
			} catch (Throwable e) {
				PluginUncaughtExceptionHandler.saveState(e);
			}
		}
	};

	// sendNetworkInfo
	public void sendNetworkInfo() {
		JSONObject networkInfo = new JSONObject();
		try {
			// Sends the shared fields as {"type":..,"level":..} to the Unity method named by
			// NETWORKINFO_RECEIVER.
			networkInfo.put("type", type);
			networkInfo.put("level", level);
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
		PluginMain.getInstance().unitySendMessage(NETWORKINFO_RECEIVER, networkInfo.toString());
	}

	// sendBatteryInfo
	public void sendBatteryInfo(JSONObject batteryInfo) {
		PluginMain.getInstance().unitySendMessage(BATTERYINFO_RECEIVER, batteryInfo.toString());
	}

	// calculateSignalLevel
	private static int calculateSignalLevel(int rssi, int numLevels) {
		// An RSSI of 0 counts as no reading. Inside the range the map is linear up to numLevels-1:
		// -77 gives (-77+100)*99/45 = 50.6, cast to 50, while MAX_RSSI or above returns numLevels.
		if (rssi == 0) return 0;
		if (rssi <= MIN_RSSI) {
			return 0;
		} else if (rssi >= MAX_RSSI) {
			return numLevels;
		} else {
			float inputRange = (MAX_RSSI - MIN_RSSI);
			float outputRange = (numLevels - 1);
			return (int)((rssi - MIN_RSSI) * outputRange / inputRange);
		}
	}
}
