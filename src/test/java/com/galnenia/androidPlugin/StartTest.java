/*
 * Checks the app's start path and two plugin services under Robolectric: the launch intent's
 * activity hands off to the game activity and finishes, getPackageInfo answers the manifest's
 * package name and versions as JSON, and setExceptionHandler writes a report before passing the
 * exception on. The exception test swaps the process-wide default uncaught exception handler and
 * puts the old one back in finally.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launcherStartsTheGameActivityAndTheProxyFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent names the proxy activity; building it must finish it and start the
		// game activity.
		Activity proxy = StartExample.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(proxy instanceof ExtendedProxyActivity);
		assertTrue(proxy.isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity game = StartExample.build(started);
		assertTrue(game instanceof ExtendedActivity);
		// Building the game activity makes it UnityPlayer.currentActivity.
		assertSame(game, UnityPlayer.currentActivity);
	}

	@Test
	public void getPackageInfoAnswersTheManifestsPackageAndVersions() throws Exception {
		StartExample.launch();
		JSONObject info = new JSONObject(PluginMain.getInstance().getPackageInfo());
		assertEquals("com.ixvatra.ToramOnline", info.getString("packageName"));
		assertEquals("4.0.16", info.getString("versionName"));
		assertEquals(142, info.getInt("versionCode"));
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before setExceptionHandler so that the plugin's handler finds this collector
		// as the one to hand exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			File dir = folder.newFolder("reports");
			PluginMain.getInstance().setExceptionHandler(dir.getPath());
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("boom in game");
				}
			});
			thread.start();
			// join waits until the thread's exception has gone through both handlers, so the
			// checks below see the final counts.
			thread.join();
			assertEquals(1, handedOn.size());
			File[] reports = dir.listFiles();
			// One uncaught exception yields exactly one report file in the given directory.
			assertEquals(1, reports.length);
			String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
			assertTrue(report.contains("IllegalStateException: boom in game"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
