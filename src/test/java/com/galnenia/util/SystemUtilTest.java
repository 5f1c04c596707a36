/*
 * Tests SystemUtil's static helpers: checkSystem, whose proc byte selects the device check to run;
 * version and signature reads; showing one toast at a time; notch detection from the status bar
 * height; and saving image bytes through MediaStore. SystemUtil works through
 * UnityPlayer.currentActivity, so setUp points that at a fresh activity and clears the static
 * toast field before each test. The device checks are triggered by shadow state or by real files
 * created in the sandbox filesystem.
 */
package com.galnenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// A toast left by an earlier test would make showToast skip the first toast the toast test
		// expects to see.
		SystemUtil.toast = null;
	}

	/** Puts a file at path, runs the check, then removes the file and the folders made for it. */
	private static boolean checkWithFile(String path, int proc) throws Exception {
		File file = new File(path);
		List<File> made = new ArrayList<File>();
		// Collects each missing folder from the nearest upwards. For /system/xbin/su with neither
		// folder present, the list is /system/xbin then /system, so the finally block deletes the
		// deepest first.
		for (File d = file.getParentFile(); !d.exists(); d = d.getParentFile()) made.add(d);
		file.getParentFile().mkdirs();
		// createNewFile must return true, so the check cannot pass on a file that already existed.
		assertTrue(file.createNewFile());
		try {
			// The file exists only while this one check runs.
			return SystemUtil.checkSystem((byte) proc);
		} finally {
			file.delete();
			for (File d : made) d.delete();
		}
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// A minimal PackageInfo is enough for a lookup by package name to find the package.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void checkSystemFindsNothingOnAPlainDevice() throws Exception {
		// With no files, packages, processes or settings arranged, procs 0 through 4 all report
		// false.
		for (int proc = 0; proc <= 4; proc++) assertFalse("proc " + proc, SystemUtil.checkSystem((byte) proc));
	}

	@Test
	public void glesLibAndSuBinaryAreFound() throws Exception {
		// Proc 0 finds the GLES library file and proc 1 finds the su binary.
		assertTrue(checkWithFile("/system/lib/egl/libGLES_bst.so-arm", 0));
		assertTrue(checkWithFile("/system/xbin/su", 1));
	}

	@Test
	public void aSuperuserPackageMeansRoot() throws Exception {
		install("eu.chainfire.supersu");
		// Proc 1 also reports true when this package is installed, with no su file present.
		assertTrue(SystemUtil.checkSystem((byte) 1));
	}

	@Test
	public void frepMustBeInstalledAndRunning() {
		// The three assertions cover a running process alone (false), installed and running
		// (true), and installed with no process (false).
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.x0.strai.frep", 42, null);
		ShadowActivityManager am = shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE));
		am.setProcesses(Collections.singletonList(proc));
		assertFalse(SystemUtil.checkSystem((byte) 2));
		install("com.x0.strai.frep");
		assertTrue(SystemUtil.checkSystem((byte) 2));
		am.setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		assertFalse(SystemUtil.checkSystem((byte) 2));
	}

	@Test
	public void adbEnabledIsFound() {
		// Android hands Secure's adb_enabled on to Global; Robolectric keeps them apart, so set it where the code reads
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		assertTrue(SystemUtil.checkSystem((byte) 3));
	}

	@Test
	public void packageSignatureAndVersions() {
		assertEquals("4.0.16", SystemUtil.getVersionName());
		assertEquals("142", SystemUtil.getVersionCode());
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature("0a1b")};
		// A single signature comes back as its character string; with two signatures the result is
		// empty.
		assertEquals("0a1b", SystemUtil.getSignature());
		pm.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature("0a1b"), new Signature("2c")};
		assertEquals("", SystemUtil.getSignature());
	}

	@Test
	public void showToastAddsNoneWhileOneShowsAndShowsAgainAfterItHides() {
		SystemUtil.showToast("first");
		SystemUtil.showToast("second");
		// The second call is dropped because the first toast is still showing.
		assertEquals(1, ShadowToast.shownToastCount());
		// Reads the toast's private callback list by reflection so the test can fire onToastHidden
		// itself.
		List<Toast.Callback> callbacks = ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mCallbacks");
		for (Toast.Callback c : callbacks) c.onToastHidden(); // as the system does when the toast hides
		SystemUtil.showToast("third");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("third", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkNotchOnlyForAStatusBarTallerThan24dp() {
		assertFalse(SystemUtil.CheckNotch()); // the framework's 24 dp bar
		final Resources res = activity.getResources();
		UnityPlayer.currentActivity = new Activity() {
			@Override
			public Resources getResources() { // a notched device's resources: the bar is twice as tall
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public int getDimensionPixelSize(int id) {
						return 2 * res.getDimensionPixelSize(id);
					}
				};
			}
		};
		// A bar twice the framework's 24 dp, 48 dp, counts as a notch.
		assertTrue(SystemUtil.CheckNotch());
	}

	@Test
	public void insertMediaImageStoresTheBytesUnderPicturesAlbum() throws Exception {
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		// The slashes around the album folder are dropped: the returned path is
		// "Pictures/album/a.png", and the stored relative path is "Pictures/album".
		assertEquals("Pictures/album/a.png", SystemUtil.insertMediaImage("/album/", "a.png", png));
		ContentResolver resolver = activity.getContentResolver();
		Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		try (Cursor c = resolver.query(images, new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH,
				MediaStore.Images.Media.IS_PENDING}, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {"a.png"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Pictures/album", c.getString(1));
			// IS_PENDING 0 means the row was published after the bytes were written.
			assertEquals(0, c.getInt(2));
			try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, c.getLong(0)))) {
				byte[] stored = new byte[8];
				// Reading into a larger buffer and getting exactly four bytes shows that those
				// bytes, and nothing more, were stored.
				assertEquals(png.length, in.read(stored));
				assertArrayEquals(png, Arrays.copyOf(stored, png.length));
			}
		}
	}
}
