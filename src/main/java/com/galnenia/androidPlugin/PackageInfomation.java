/*
 * Reads the app's package name, version name and version code once and returns them as a JSON
 * string. The first getInstance call performs the read, and later calls reuse the cached values,
 * so changes after that are not seen.
 */
package com.galnenia.androidPlugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PackageInfomation {
	String packageName = "";
	String versionName = "";
	int versionCode = 0;

	// static PackageInfo
	private static PackageInfomation instance = null;

	// getPackageInfo
	public static String getPackageInfo() {
		return getInstance().jsonConvert();
	}

	public static PackageInfomation getInstance() {
		if(instance == null) {
			instance = new PackageInfomation();
		}
		return instance;
	}

	// PackageInfomation
	private PackageInfomation() {
		// On failure the fields keep what was set before it: for example a package name with an
		// empty version name and code 0.
		try {
			packageName = UnityPlayer.currentActivity.getPackageName(); 
			PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
	}

	private String jsonConvert() {
		JSONObject json = new JSONObject();
		try {
			json.put("packageName", packageName);
			json.put("versionName", versionName);
			json.put("versionCode", versionCode);
		} catch (Throwable e) {
			PluginUncaughtExceptionHandler.saveState(e);
		}
		return json.toString();
	}
}
