package com.galnenia.chinasdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Constant {
	//Get platform
	public static String getPlatform(Activity activity) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity
					.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			if (Debug.IsDebug()) {
				e.printStackTrace();
			}
		}
		// Falls back to "galneniaDebug" when the lookup fails or the meta-data has no "platform" entry.
		String platform = (appInfo == null || appInfo.metaData == null) ? null : appInfo.metaData.getString("platform");
		if (platform == null) platform = "galneniaDebug";
		return platform;
	}

	public static String getVersion() {
		return "0.0.1";
	}
	//Add SHA1 
	public static String getAddSha1Key() {
		return "YOUR_SHA1_KEY";
	}

	//Get Galnenia ID
	public static String getGalneniaAuthUrl() {
		// No trailing slash here, because GalneniaAuth appends paths that start with "/".
		return "https://auth.game-platform.example";
	}

	//檢查第三方資訊登入是否合法
	public static String getLogincheckUrl() {
		return "https://login-check.example/authcheck";
	}
}
