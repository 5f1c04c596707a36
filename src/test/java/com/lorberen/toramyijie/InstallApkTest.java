/*
 * Checks that InstallApk.installApp sends one ACTION_VIEW intent for an existing APK, reached
 * either through GetInstanceByAndroid with the activity or through GetInstance, and sends nothing
 * for a missing file. The intent must use the APK MIME type and a content URI, and must carry the
 * read-grant and new-task flags. Before each test, the static Instance field is cleared by
 * reflection and a fresh MainActivity is set up, so no test reuses another's instance.
 */
package com.lorberen.toramyijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstallApkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void freshInstance() throws Exception {
		// The shared instance outlives a test's activity; each test starts without one.
		Field instance = InstallApk.class.getDeclaredField("Instance");
		// setAccessible lets the test write the field whatever its declared access; the null
		// target in set works because the field is static.
		instance.setAccessible(true);
		instance.set(null, null);
		// setup runs create, start and resume, so every test gets a resumed activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void assertInstallIntent(File apk) {
		// getNextStartedActivity takes the oldest intent started through the application and
		// removes it, so each call checks a different start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		String uri = intent.getData().toString();
		assertTrue(uri, uri.startsWith("content://com.ixvatra.ToramOnline.fileProvider/"));
		assertTrue(uri, uri.endsWith(apk.getAbsolutePath()));
		int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
		// Masking checks only that both bits are set, so any extra flags on the intent do not fail
		// the test.
		assertEquals(flags, intent.getFlags() & flags);
	}

	@Test
	public void installAppViewsTheApkThroughTheFileProvider() throws Exception {
		File apk = folder.newFile("update.apk");
		InstallApk.GetInstanceByAndroid(activity, activity).installApp(apk.getPath());
		assertInstallIntent(apk);
	}

	@Test
	public void installAppThroughTheBaseContextStartsANewTask() throws Exception {
		File apk = folder.newFile("update.apk");
		// GetInstance is called with no arguments, after freshInstance has cleared Instance and
		// set up MainActivity.
		InstallApk.GetInstance().installApp(apk.getPath());
		assertInstallIntent(apk);
	}

	@Test
	public void installAppOfAMissingFileDoesNothing() {
		InstallApk.GetInstanceByAndroid(activity, activity).installApp(new File(folder.getRoot(), "none.apk").getPath());
		// A null next start means installApp started no activity for a path with no file.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
