/*
 * Short-lived launch activity that starts the game activity and closes itself at once. It picks
 * the native activity class when the platform is Gingerbread or later and that class exists,
 * otherwise the plain one, and passes on the launching intent's extras.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ExtendedProxyActivity extends Activity {

	static final String ACTIVITYNAME = "com.galnenia.androidPlugin.ExtendedActivity";
	static final String ACTIVITYNAME_NATIVE = "com.galnenia.androidPlugin.ExtendedNativeActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startGameActivity(getGameActivityClass());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// finish runs in finally, so this activity closes even when starting the target fails.
			finish();
		}
	}
	
	// selectExtendedActivity
	private Class<?> getGameActivityClass() throws ClassNotFoundException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				return Class.forName(ACTIVITYNAME_NATIVE);
			} catch (ClassNotFoundException nativeEx) {
				// no NativeActivity, fall back
			}
		}
	  // If this class is missing too, the exception reaches onCreate, which only prints it.
	  return Class.forName(ACTIVITYNAME);
	}
	
	// runExtendedAcitvity
	private void startGameActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

}
