package com.galnenia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Run on the UI thread by ClientStateManager: creates its battery receiver when not there yet,
 * and registers it for battery broadcasts.
 */
class BatteryRegistrar implements Runnable {
	private final ClientStateManager manager;

	BatteryRegistrar(ClientStateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.batteryReceiver == null) {
			manager.batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ClientStateManager.dispatchBatteryInfo(manager, intent);
				}
			};
		}
		manager.getActivity().registerReceiver(manager.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
}
