/*
 * Sends a local APK file to the system package installer on behalf of Unity code. Either factory
 * lazily creates one static instance, stores an activity and context, and attaches it as a
 * headless fragment. installApp then builds an ACTION_VIEW intent for the file and starts it from
 * the stored context.
 */
package com.lorberen.toramyijie;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class InstallApk extends Fragment {
    private static final String TAG = "InstallApk";

    /**
     * Shared by both factories; whichever runs first fixes the context used for every later
     * install.
     */
    private static InstallApk Instance = null;
    private Activity unityActivity;
    private Context unityContext;

    public static InstallApk GetInstanceByAndroid(Activity activity, Context context)
    {
        if (Instance == null)
        {
            Instance = new InstallApk();
            Instance.unityActivity =activity;
            Instance.unityContext = context;
            activity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();
        }

        return Instance;
    }

    public static InstallApk GetInstance()
    {
        if(Instance == null)
        {
            Instance = new InstallApk();
            Instance.unityActivity = UnityPlayer.currentActivity;
            Instance.unityContext = Instance.unityActivity.getBaseContext();
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this fragment object across activity recreation.
        setRetainInstance(true);
    }

    public void installApp(String pPath)
    {
        Log.v("sdk", "installApp: path = " + pPath);
        File pFile = new File(pPath);

        // A missing file is ignored: no intent is sent and nothing is reported.
        if (pFile.exists())
        {
            Intent _intent = new Intent();
            _intent.setAction(Intent.ACTION_VIEW);
            Uri _uri;
            // From API 24 a file URI may not leave the app, so a content URI is used instead, with
            // the package name plus ".fileProvider" as its authority, and the installer is granted
            // read access to it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.v("sdk", "installApp: getPackageName = " + unityContext.getPackageName());
                _intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                _uri = FileProvider.getUriForFile(unityContext, unityContext.getPackageName() + ".fileProvider", pFile);
            }
            else
            {
                _uri = Uri.fromFile(pFile);
                Log.v("sdk", "fromFile: pFile = " + pFile.getPath() + ", _uri = " + _uri.getPath());
                // NEW_TASK is set because the stored context may not be an activity.
                _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            _intent.setDataAndType(_uri, "application/vnd.android.package-archive");
            unityContext.startActivity(_intent);
        }
    }
}
