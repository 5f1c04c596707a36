package com.galnenia.androidPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the launcher's and Unity's part. It starts the manifest's MAIN/LAUNCHER
 * activity, builds the game activity that it starts, then calls the plugin as the game's script
 * would and prints the launch, the answer and the log. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** Launches the app as the launcher does and answers the game activity that runs. */
	static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		build(launcher);
		return build(shadowOf(app).getNextStartedActivity());
	}

	/** Builds and runs the activity that the intent names, as Android would start it. */
	@SuppressWarnings("unchecked")
	static Activity build(Intent intent) {
		try {
			Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(clazz, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Activity game = launch();
		System.out.println("running: " + game.getClass().getName());
		System.out.println("getPackageInfo: " + PluginMain.getInstance().getPackageInfo());
	}
}
