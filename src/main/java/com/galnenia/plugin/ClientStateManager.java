/*
 * Reports battery and signal readings to one Unity object by name through
 * UnityPlayer.UnitySendMessage, as comma-separated integer pairs. The start and stop calls set the
 * enabled flags and register or unregister listeners. onPause and onResume drop and restore the
 * registrations for whatever is enabled, and dispose stops both for good. Registration is posted
 * to the UI thread through NetworkRegistrar and BatteryRegistrar, which call back in through the
 * static dispatch methods. Wi-Fi levels come from RSSI and mobile levels from SignalStrength, each
 * scaled to 0..MAX_SIGNAL_LEVEL.
 */
package com.galnenia.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * バッテリーとネットワーク状態を取得クラス管理
 * <p>
 * Sends battery and signal readings to the Unity object named gameObjectName, as
 * "status,level" and "type,level" strings.
 */
public class ClientStateManager {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final int MAX_SIGNAL_LEVEL = 100;
	private static final int DEFAULT_SIGNAL_LEVELS = 15;
	/**
	 * RSSI in dBm at or below which Wi-Fi reports level 0; RSSI_GOOD is the reading at or above
	 * which it reports the full level.
	 */
	private static final int RSSI_MIN = -100;
	private static final int RSSI_GOOD = -55;

	private static final String NETWORK_CHANGE_METHOD = "onNetworkInfoChange";
	private static final String BATTERY_CHANGE_METHOD = "onBatteryInfoChange";

    // ===========================================================
    // Fields
    // ===========================================================
    private String gameObjectName = "";
    /**
     * Once dispose sets this, the register methods refuse to register again, so the object cannot
     * be restarted.
     */
    private boolean disposed = false; 
    /**
     * The enabled flags record what the caller asked for and survive onPause. The registered flags
     * track whether listeners are currently registered, so pause and resume can drop and restore
     * them without losing the request.
     */
    private boolean networkInfoEnabled = false;
    private boolean batteryInfoEnabled = false;
    
    /**
     * Set before the registrar is posted, so a second call made before the UI thread runs it does
     * not post a second one.
     */
    private boolean networkRegistered = false;
    private boolean batteryRegistered = false;
    
    /**
     * Package-visible. unregisterNetworkListener acts only when networkReceiver and
     * phoneStateListener are both non-null, and unregisterBatteryListener only when
     * batteryReceiver is.
     */
    BroadcastReceiver networkReceiver = null;
    PhoneStateListener phoneStateListener = null;
    BroadcastReceiver batteryReceiver = null;

    /**
     * constructor
     * @param gameObjectName
     */
    public ClientStateManager(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }
    
	public static void SelectRequestPermission(Activity activity, String permission) {
	}	
	
	public static void RequestPermission(Activity activity, String permission) {
	}
	
    /**
     * Maps Wi-Fi RSSI in dBm linearly onto 0..numLevels-1 between RSSI_MIN and RSSI_GOOD, and
     * returns numLevels only at or above RSSI_GOOD. Example with 100 levels: -77 gives (23 * 99) /
     * 45 = 50.6, which is truncated to 50.
     */
    private int rssiToLevel(int rssi, int numLevels) {
    	// A reading of exactly 0 is treated as no reading and gives 0.
    	if (rssi == 0)
    		return 0;
    	
    	if(rssi <= RSSI_MIN) {
    		return 0;
    	}
    	
        if(rssi >= RSSI_GOOD){
        	return numLevels;
        }
        
        return (int)((float)(rssi - RSSI_MIN) * (numLevels - 1) / (RSSI_GOOD - RSSI_MIN));
    }
    
    /**
     * Turns a SignalStrength into 0..numLevels. GSM uses the ASU value; otherwise the result is
     * the weaker of the CDMA and EVDO estimates, each being the lower of its two sub-readings.
     * Integer division truncates, and the final clamp absorbs out-of-range results.
     */
    private int signalStrengthToLevel(SignalStrength signalStrength, int numLevels) {
        int level = 0;
        
        if (signalStrength.isGsm()) {
            // ASU is scaled so that 12 maps to full: asu 6 with 100 levels gives 50, and anything
            // above 12 exceeds numLevels and is clamped at the end.
            int asu = signalStrength.getGsmSignalStrength();

            // asu = 99 is a special case, where the signal strength is unknown.
            if (asu == 99) level = 0;
            else level = asu * numLevels / 12;
        }
        else {
            int cdmaDbm = signalStrength.getCdmaDbm();
            int cdmaEcio = signalStrength.getCdmaEcio();
            int cdmaLevel = 0;
            int evdoLevel = 0;
            
            int levelDbm;
            int levelEcio;
            int levelEvdoDbm;
            int levelEvdoSnr;

            // Check Cdma.
            if (cdmaDbm < 0) levelDbm = (cdmaDbm + 110) * numLevels / 35;
            else levelDbm = 0;

            // With 100 levels, dBm -75 gives (35 * 100) / 35 = 100 and Ec/Io -90 gives (80 * 100)
            // / 80 = 100. Readings of 0 or above count as unknown (level 0), and very weak dBm
            // values go negative here until the final clamp.
            if (cdmaEcio < 0) levelEcio = (170 + cdmaEcio) * numLevels / 80;
            else levelEcio = 0;

            // The CDMA level is the weaker of its two estimates.
            cdmaLevel = levelDbm < levelEcio ? levelDbm : levelEcio;

            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoSnr = signalStrength.getEvdoSnr();

            // EVDO dBm is scaled over 60 dB: -90 gives (30 * 100) / 60 = 50. SNR 7 gives 100, and
            // SNR 8 gives 114, which the final clamp cuts to 100.
            if (evdoDbm < 0) levelEvdoDbm = (evdoDbm + 120) * numLevels / 60;
            else levelEvdoDbm = 0;

            // An SNR outside 0..8 (-1, or UNAVAILABLE on newer platforms) is unknown.
            if (evdoSnr >= 0 && evdoSnr <= 8) levelEvdoSnr = evdoSnr * numLevels / 7;
            else levelEvdoSnr = 0;

            evdoLevel = levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;

            // Only a level of exactly 0 counts as unknown here, so a zero on one side does not
            // drag the result down; negative levels are not treated as unknown.
            if (evdoLevel == 0) {
                // We don't know evdo, use cdma only.
                level = cdmaLevel;
            } else if (cdmaLevel == 0) {
                // We don't know cdma, use evdo only.
                level = evdoLevel;
            } else {
                // We know both, use the lowest level.
                level = cdmaLevel < evdoLevel ? cdmaLevel : evdoLevel;
            }
        }

        // Keeps the result within 0..numLevels whatever the branches produced.
        level = Math.min(Math.max(level, 0), numLevels);
        
        return level;
    }
    
    /**
     * Every system-service lookup goes through Unity's current activity, so that activity must be
     * non-null when these methods run.
     */
    final Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

    /**
     * Status and level fall back to 0 when the intent lacks them. A charging battery at 85% goes
     * out as "2,85", where 2 is BatteryManager.BATTERY_STATUS_CHARGING.
     */
    private void sendBatteryInfo(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        
        sendUnityMessage(BATTERY_CHANGE_METHOD, status + "," + level);
    }

    /**
     * Called with each new SignalStrength reading; does nothing when there is no active network,
     * and scales the level to 0..100.
     */
    private void sendMobileSignal(SignalStrength signalStrength) {
		ConnectivityManager manager = getConnectivityManager();
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            int activeType = activeNetwork.getType();
            
            if (   activeType == ConnectivityManager.TYPE_MOBILE
            	|| activeType == ConnectivityManager.TYPE_MOBILE_DUN
            	|| activeType == ConnectivityManager.TYPE_MOBILE_HIPRI
            	|| activeType == ConnectivityManager.TYPE_MOBILE_MMS
            	|| activeType == ConnectivityManager.TYPE_MOBILE_SUPL) {
            	int lv = signalStrengthToLevel(signalStrength, MAX_SIGNAL_LEVEL);
            	// Mobile data is sent as TYPE_MOBILE. Other active network types send nothing here.
            	sendNetworkInfo(ConnectivityManager.TYPE_MOBILE, lv);
            }
        }
    }

    // Entry points for the registrar helpers, which cannot reach the private senders directly.
    static void dispatchBatteryInfo(ClientStateManager manager, Intent intent) {
        manager.sendBatteryInfo(intent);
    }

    static void dispatchMobileSignal(ClientStateManager manager, SignalStrength signalStrength) {
        manager.sendMobileSignal(signalStrength);
    }

    /**
     * UnityにMessage送信
     * 
     * @param method メソード
     * @param message メッセージ
     */
    private void sendUnityMessage(String method, String message) {
        // Drops the message rather than passing null to Unity.
        if (method == null || message == null) {
            return;
        }
        
        UnityPlayer.UnitySendMessage(gameObjectName, method, message);
    }
    
    final TelephonyManager getTelephonyManager() {
    	return (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * ネットワークステータス更新してPhoneに送信
     * 
     * @param networkType ネットワークタイプ
     * @param signalLevel 信号
     */
    private void sendNetworkInfo(int networkType, int signalLevel) {
        // Sent as "type,level": a Wi-Fi level of 50 goes out as "1,50" (TYPE_WIFI is 1), and
        // mobile as "0,level" (TYPE_MOBILE is 0).
        sendUnityMessage(NETWORK_CHANGE_METHOD, networkType + "," + signalLevel);
    }

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private WifiManager getWifiManager() {
		return (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The registration itself happens later, on the UI thread, after this call has returned.
	 */
	private void registerNetworkListener() {
    	if (!disposed && !networkRegistered) {
    		networkRegistered = true;
    		
    		getActivity().runOnUiThread(new NetworkRegistrar(this));
    	}
	}

	/**
	 * Clears networkRegistered first, then unregisters the receiver and stops telephony callbacks
	 * with LISTEN_NONE.
	 */
	private void unregisterNetworkListener() {
    	if(   phoneStateListener != null
    	   && networkReceiver != null
    	   && networkRegistered){
    		
    		networkRegistered = false;
			getActivity().unregisterReceiver(networkReceiver);
    		getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	}
	}
	
	/**
	 * Wi-Fi counterpart of sendMobileSignal: when Wi-Fi or WiMAX is active, it reads the RSSI of
	 * the current connection and sends it scaled to 0..100; other network types send nothing.
	 */
	final void updateWifiSignal() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) {
        	System.out.println("setActiveNetworkInfoWiFi " + activeNetwork.getType());
            int activeType = activeNetwork.getType();
            
            if (   activeType == ConnectivityManager.TYPE_WIFI
            	|| activeType == ConnectivityManager.TYPE_WIMAX){
            	WifiInfo wi = getWifiManager().getConnectionInfo();
            	int lv = rssiToLevel(wi.getRssi(), MAX_SIGNAL_LEVEL);
            	// Wi-Fi and WiMAX are both sent as TYPE_WIFI.
            	sendNetworkInfo(ConnectivityManager.TYPE_WIFI, lv);
            }
        }
	}

    /**
     * Same pattern as registerNetworkListener, posting a BatteryRegistrar instead.
     */
    private void registerBatteryListener() {
    	if (!disposed && !batteryRegistered) {
    		batteryRegistered = true;
    		getActivity().runOnUiThread(new BatteryRegistrar(this));
    	}
    }

    private void unregisterBatteryListener() {
    	if(batteryReceiver != null && batteryRegistered){
    		batteryRegistered = false;
			getActivity().unregisterReceiver(batteryReceiver);
    	}
    }

    /**
     * Stops both listeners before dropping the references, because unregistering needs them; once
     * disposed is set, no register call has any effect.
     */
    public void dispose() {
    	stopNetworkInfoListener();
    	stopBatteryInfoListener();
    	
    	networkReceiver = null;
    	batteryReceiver = null;
    	phoneStateListener = null;
    	disposed = true;
    }
    
    /**
     * Unregisters without clearing the enabled flags, so onResume can register again.
     */
    public void onPause() {
    	if (batteryInfoEnabled) {
    		unregisterBatteryListener();
    	}
    	if (networkInfoEnabled) {
    		unregisterNetworkListener();
    	}
    }

    public void onResume() {
    	if (batteryInfoEnabled) {
    		registerBatteryListener();
    	}

    	if (networkInfoEnabled) {
    		registerNetworkListener();
    	}
    }

    /**
     * Repeated calls while already enabled do nothing.
     */
    public void startBatteryInfoListener() {
    	if (!batteryInfoEnabled) {
    		batteryInfoEnabled = true;
    		registerBatteryListener();
    	}
    }

    public void startNetworkInfoListener() {
    	if (!networkInfoEnabled) {
    		networkInfoEnabled = true;
    		registerNetworkListener();
    	}
    }

    /**
     * The stop methods clear the enabled flag, so later onResume calls leave that listener off.
     */
    public void stopBatteryInfoListener() {
    	if (batteryInfoEnabled) {
    		batteryInfoEnabled = false;
    		unregisterBatteryListener();
    	}
    }

    public void stopNetworkInfoListener() {
    	if (networkInfoEnabled) {
    		networkInfoEnabled = false;
    		unregisterNetworkListener();
    	}
    }
}
