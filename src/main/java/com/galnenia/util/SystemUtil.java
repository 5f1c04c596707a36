/*
 * Static helpers called from Unity through UnityPlayer.currentActivity: environment checks chosen
 * by a numeric code, package signature and version queries, a throttled toast, a status-bar notch
 * test, and saving image bytes into the shared Pictures collection. The queries return empty
 * strings or false on failure instead of throwing. Every method that touches the activity needs
 * UnityPlayer.currentActivity to be set.
 */
package com.galnenia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class SystemUtil {
	static Toast toast = null;
	
	/**
	 * Toast.Callback exists only from Android R, so older versions keep this null.
	 */
	private static Toast.Callback toastCallback =
			Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? null : new ToastCallback();
	/**
	 * These are the codes that checkSystem accepts.
	 */
	private static final int CHECK_GLES_LIB = 0;
	private static final int CHECK_SU = 1;
	private static final int CHECK_FREP = 2;
	private static final int CHECK_ADB = 3;

	/**
	 * Runs the check for the given code and returns its result, where true means the check found
	 * what it looks for; codes outside 0..3 return false.
	 */
	public static boolean checkSystem(byte proc) {
		boolean checkOk = false;
		
		switch (proc) {
			case CHECK_GLES_LIB:		// libGLES_bst.soのチェック
				checkOk = hasGlesLib();
				break;
			case CHECK_SU:			// rootチェック
				checkOk = isRooted();
				break;
			case CHECK_FREP:			// チートアプリインストールチェック
				checkOk = hasFrepApp();
				break;
			case CHECK_ADB:
				checkOk = isAdbEnabled();
				break;
			default:
				break;
		}
		return checkOk;
	}
	
	/**
	 * Returns the signing certificate as a character string only when the package has exactly one
	 * signature; none, several, or any exception gives "".
	 */
	public static String getSignature() {
		String signature = "";
		
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] sigs = pinfo.signatures;
			
			if (sigs.length == 1) {
				Signature sig = sigs[0];
				signature = sig.toCharsString();
			}
		}
		catch (Exception ex) {
		}
		
		return signature;
	}
	
	/**
	 * Returns "" if the package lookup throws.
	 */
	public static String getVersionName() {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		String versionName = "";
		
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			versionName = pinfo.versionName;
		}
		catch (Exception ex) {
		}
		
		return versionName;
	}
	
	/**
	 * versionCode is appended to "" to turn the int into a string, so 42 becomes "42"; any failure
	 * leaves "".
	 */
	public static String getVersionCode() {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		String versionCode = "";
		
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			versionCode += pinfo.versionCode;
		}
		catch (Exception ex) {
		}
		
		return versionCode;
	}
	
	/**
	 * True only when that path exists as a regular file; any exception gives false.
	 */
	private static boolean hasGlesLib() {
		boolean bRet = false;
		try {
			if (new File("/system/lib/egl/libGLES_bst.so-arm").isFile()) {
				bRet = true;
			}
		} catch (Exception e) {
		}
		return bRet;
	}
	
	/**
	 * Reads the ADB_ENABLED setting with a default of 0; any nonzero value counts as enabled.
	 */
	private static boolean isAdbEnabled() {
	    int adb_enabled = 0;
	    final ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17
	        adb_enabled = Settings.Secure.getInt(cr, Settings.Global.ADB_ENABLED, 0);
	    } else {
	        adb_enabled = Settings.Secure.getInt(cr, Settings.Global.ADB_ENABLED, 0);
	    }
	    return (adb_enabled != 0);
	}
	
	/**
	 * Runs the background check first and asks about the two superuser packages only when it
	 * reports false; the non-short-circuit | queries both packages.
	 */
	private static boolean isRooted() {
		Activity activity = UnityPlayer.currentActivity;
		boolean isRoot = runRootCheck();
		
		if(!isRoot) {
			String superuser1 = "com.noshufou.android.su";
			String superuser2 = "eu.chainfire.supersu";
			isRoot = (isPackageInstalled(activity,superuser1) | isPackageInstalled(activity,superuser2));
		}
		
		return isRoot;
	}

	/**
	 * Starts a RootCheckTask on a new thread and blocks the caller, polling task.finished every 10
	 * ms, then returns task.result. An interrupt ends the wait early and returns whatever result
	 * the task holds at that moment.
	 */
	private static boolean runRootCheck() {
		RootCheckTask task = new RootCheckTask();
		 
		new Thread(task).start();

	    try {
	        while (!task.finished) {
				Thread.sleep(10);
	        }
	    } catch (InterruptedException e) {
	    }
		return task.result;
	}

	/**
	 * Both conditions must hold: the package is installed, and one of the running processes
	 * belongs to it.
	 */
	private static boolean hasFrepApp() {
		return isPackageInstalled(UnityPlayer.currentActivity, "com.x0.strai.frep") &&
			   isProcessRunning("com.x0.strai.frep");
	}
	
	/**
	 * A NameNotFoundException means the package is not installed and gives false.
	 */
	private static boolean isPackageInstalled(Activity activity, String packageName) {
		PackageManager pManager = activity.getPackageManager();
	    boolean installed = false;
	    
		try {
			ApplicationInfo info = pManager.getApplicationInfo(packageName, 0);
			if (info != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {}
		
	    return installed;
	}
	
	// cheat app running
	private static boolean isProcessRunning(final String packageName) {
		Activity activity= UnityPlayer.currentActivity;
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Each process name is looked up as a package name, and names that are not packages throw
		// NameNotFoundException and are skipped. A null list, or no match, gives false.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		PackageManager pm = activity.getPackageManager();

        if (list != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();

            while (it.hasNext() ) {
            	ActivityManager.RunningAppProcessInfo st = it.next();
				try {
					String pName = pm.getApplicationInfo(st.processName, 0).packageName;
					if (packageName.compareTo(pName) == 0) {
						return true;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
            }
        }
        
        return false;
	}
	
	/**
	 * From R onward, a toast is created only while SystemUtil.toast is null, and this method never
	 * sets it back to null.
	 */
	public static void showToast(String message) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (SystemUtil.toast == null) {
				SystemUtil.toast = Toast.makeText(UnityPlayer.currentActivity.getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT);
				
				SystemUtil.toast.addCallback(toastCallback);
				SystemUtil.toast.show();
			}
		} else {
			// Before R, a new toast is shown only when the previous toast's window is no longer
			// visible.
			if (SystemUtil.toast == null
					|| SystemUtil.toast.getView() == null
					|| ( SystemUtil.toast.getView().getWindowVisibility() != View.VISIBLE) ) {
				// 同ろーリング防止
				SystemUtil.toast = Toast.makeText(UnityPlayer.currentActivity.getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT);
				SystemUtil.toast.show();
			}
		}
	}

	/**
	 * Treats a status bar taller than 24 dp as a notch. Example: at 480 dpi, 24 dp is 72 px, so a
	 * 96 px status bar returns true. Below Android P, or when the dimension resource is missing
	 * (height 0), the result is false.
	 */
	public static boolean CheckNotch() {
		boolean isNotch = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			Resources res = UnityPlayer.currentActivity.getResources();

			// StatusBarHeightを取得する
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			int height = (id > 0) ? res.getDimensionPixelSize(id) : 0;
			if (height > dpToPx(24)) {
				isNotch = true;
			} else {
				isNotch = false;
			}
		}

		return isNotch;
	}
	
	/**
	 * Scales by densityDpi / 160 and rounds: 24 dp at 420 dpi is 24 * 2.625 = 63 px.
	 */
	private static int dpToPx(float dp) {
		float px = dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return Math.round(px);
	}

	/*****
	 *
	 * イメージ保存
	 * @param albumPath アルバムパス
	 * @param saveFileName 保存するファイルのful名
	 * @param byteData イメージバイト列
	 * @return 戻り値は保存されたイメージのpath
	 */
	public static String insertMediaImage(String albumPath, String saveFileName, byte[] byteData) {
		// Strips leading and trailing slashes until neither end has one, so "/Game/Shots//"
		// becomes "Game/Shots" and an all-slash path ends up empty. The method returns the saved
		// path, or "" on failure.
		while (!albumPath.isEmpty())
		{
			boolean should_continue = false;
			if (albumPath.startsWith("/"))
			{
				albumPath = albumPath.substring(1);
				should_continue = true;
			}

			if (albumPath.endsWith("/"))
			{
				albumPath = albumPath.substring(0, (albumPath.length() - 1));
				should_continue = true;
			}

			if (!should_continue) break;
		}

		// イメージ
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {

			// From Q onward, the image goes through MediaStore into Pictures/albumPath with
			// IS_PENDING set to 1, which hides it while it is written; setting IS_PENDING to 0
			// afterwards publishes it.
			String imageUriSaved = "";
			ContentResolver resolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
			Uri imagesCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Images.Media.TITLE, saveFileName);
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName);
			contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + albumPath);
			contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

			Uri uri = resolver.insert(imagesCollection, contentValues);
			// A failed insert returns "" before anything is written.
			if (uri == null) {
				return "";
			}
			try (OutputStream stream = resolver.openOutputStream(uri)) {

				if (stream != null) {
					stream.write(byteData);
					stream.flush();
					stream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}

			// Everything went well above, publish it!
			contentValues.clear();
			contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
			resolver.update(uri, contentValues, null, null);

			// The returned value is relative, for example "Pictures/Game/Shots/shot.png", not an
			// absolute file path.
			imageUriSaved = Environment.DIRECTORY_PICTURES + "/"
					+ albumPath + "/"
					+ saveFileName;
			MediaScannerConnection.scanFile(UnityPlayer.currentActivity.getApplicationContext(), new String[]{imageUriSaved}, null, null);

			return imageUriSaved;
		} else {
			// Before Q, the file is written directly under the public Pictures directory, creating
			// the album folders if needed, and its absolute path is returned after a media scan;
			// any write failure returns "".
			String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + albumPath;

			File filePath = new File(savePath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			savePath += "/" + saveFileName;
	
			try (FileOutputStream stream = new FileOutputStream(savePath)) {
				stream.write(byteData);
				stream.flush();
				stream.close();
			} 
			catch(FileNotFoundException e) 
			{
				e.printStackTrace();
	    		return "";
			}
			catch(IOException e) 
			{
				e.printStackTrace();
	    		return "";
			}

			MediaScannerConnection.scanFile(UnityPlayer.currentActivity.getApplicationContext(),
					new String[]{savePath}, null, null);
			return savePath;
		}
	}

}
