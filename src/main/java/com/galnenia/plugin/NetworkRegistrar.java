package com.galnenia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Run on the UI thread by ClientStateManager: creates its network receiver and phone state
 * listener when not there yet, and registers both.
 */
class NetworkRegistrar implements Runnable {
	private final ClientStateManager manager;

	NetworkRegistrar(ClientStateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.networkReceiver == null) {
			manager.networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					manager.updateWifiSignal();
				}
			};
		}
		if (manager.phoneStateListener == null) {
			manager.phoneStateListener = new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					ClientStateManager.dispatchMobileSignal(manager, signalStrength);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		manager.getActivity().registerReceiver(manager.networkReceiver, filter);
		manager.getTelephonyManager().listen(manager.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
}
