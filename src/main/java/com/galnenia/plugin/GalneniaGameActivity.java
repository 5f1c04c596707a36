/*
 * A Unity player activity that is also the anti-cheat client callback, forwarding each callback
 * and lifecycle event to the singleton GalneniaListenerManager. The manager is fetched once in
 * onCreate and kept in a static field. Lifecycle forwards run before the superclass call, except
 * in onResume, which lets the base class resume first and then forwards.
 */
package com.galnenia.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClientSystem;

/**
 * Anti-cheat callbacks and lifecycle events are forwarded to the shared GalneniaListenerManager.
 * Every override below relies on onCreate having set listenerManager first.
 */
public class GalneniaGameActivity
        extends UnityPlayerActivity
        implements XigncodeClientSystem.Callback
{
    private static GalneniaListenerManager listenerManager;

    @Override
    public void OnHackDetected(int reason, String data) {
        listenerManager.OnHackDetected(reason, data);
    }

    @Override
    public void OnLog(String data) {
        listenerManager.OnLog(data);
    }

    /**
     * The packet goes to the listener manager, and the anti-cheat library always gets 0 back,
     * whatever the listener does.
     */
    @Override
    public int SendPacket(byte[] data) {
        listenerManager.SendPacket(data);
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        listenerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched after super.onCreate. Because the field is static, a callback arriving before
        // this line finds it null unless an earlier activity instance already set it.
        listenerManager = GalneniaListenerManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        // The listener sees onDestroy before the base class tears down.
        listenerManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        listenerManager.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This result is forwarded to the listener manager, then the base class handles it.
        listenerManager.OnRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        listenerManager.onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listenerManager.onResume();
    }

    @Override
    protected void onStart() {
        listenerManager.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        listenerManager.onStop();

        super.onStop();
    }
}
