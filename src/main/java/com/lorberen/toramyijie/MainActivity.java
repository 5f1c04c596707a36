/*
 * Unity's main activity, extended to bridge the game to several SDKs. It forwards lifecycle events
 * to SFOnlineHelper, and to XigncodeClient once XigncodeInit has run. It also exposes methods that
 * Unity scripts call for the anti-cheat client, TalkingDataAppCpa tracking, platform lookup and
 * API level. The back key asks SFOnlineHelper to exit, which calls back onSDKExit, and hack
 * reports go back to Unity as a message to the UISystem object. At start it logs an MD5
 * fingerprint of the first signing certificate.
 */
package com.lorberen.toramyijie;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends UnityPlayerActivity implements SFOnlineExitListener, XigncodeClientSystem.Callback {

    public static Handler handel = new Handler();
    String LicenceCode = "XIGNCODE_LICENSE_CODE";
    String platform = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrent = this;

        // 打印签名指纹
        try
        {
            // GET_SIGNATURES fills packageInfo.signatures, which getSignatureDigest reads; any
            // failure here is only logged.
            PackageInfo _info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            String _pkfp = getSignatureDigest(_info);
            Log.v("sdk", "getSignatureDigest: " + _pkfp);
        }
        catch (Exception e)
        {
            Log.e("sdk", "getPackageInfo Error: " + e);
        }
    }

    @Override
    protected void onStop() {
        SFOnlineHelper.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);

        // Every XigncodeClient call is guarded by xigncodeInited, so the lifecycle hooks do
        // nothing until Unity has called XigncodeInit.
        if(XigncodeClient.getInstance() != null && xigncodeInited) {
            XigncodeClient.getInstance().cleanup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(XigncodeClient.getInstance() != null && xigncodeInited) {
            XigncodeClient.getInstance().onPause();
        }
        // SFOnlineHelper.onPause is deferred by 1000 ms on the shared static handler rather than
        // run during the pause itself.
        handel.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("sdk","SFOnlineHelper.onPause");
                SFOnlineHelper.onPause(MainActivity.this);
            }
        },1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SFOnlineHelper.onResume is likewise deferred by 1000 ms, while XigncodeClient resumes at
        // once.
        handel.postDelayed(new Runnable() {
            @Override
            public void run() {
                SFOnlineHelper.onResume(MainActivity.this);
            }
        },1000);

        if(XigncodeClient.getInstance() != null && xigncodeInited) {
            XigncodeClient.getInstance().onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After the exit request the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SFOnlineHelper.exit(this, this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSDKExit(boolean exit) {
        platform = GetPlatform();
        // With exit false the app keeps running. For the platform values vivo, meizu and oppo, the
        // process exits 1000 ms later through the handler; any other value exits at once.
        if (exit) {
            if(platform.equals("vivo") || platform.equals("meizu") || platform.equals("oppo"))
            {
                handel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("sdk", "onSDKExit");
                        System.exit(0);
                    }
                }, 1000);
            }
            else
            {
                Log.v("sdk", "onSDKExit");
                System.exit(0);
            }
        }

    }

    /**
     * Empty body, so calls from Unity have no effect.
     */
    public void UmengInit(String Andid, String Mc, String Sg)
    { }

    public String GetAndroidAPI() {
        int _api = Build.VERSION.SDK_INT;
        Log.v("sdk", "GetAndroidAPI = " + _api);
        // For example, API level 29 is returned as "29".
        return String.valueOf(_api);
    }

    public String GetPlatform() // 从清单 meta-data 读取当前打包平台
    {
        // Read once from the "platform" meta-data entry and cached. A failed package lookup gives
        // "unknown"; a missing entry or meta-data leaves null, so it is read again on the next call.
        if (platform == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                platform = info.metaData == null ? null : info.metaData.getString("platform");
                Log.v("sdk", "platform = " + platform);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                platform = "unknown";
            }
        }
        return platform;
    }

    @Override
    public void OnLog(String logString) {
    }

    @Override
    public int SendPacket(byte[] bytes) {
        return 0;
    }


    @Override
    public void OnHackDetected(int hack_code, String hack_info) {
        Log.e("OnHackDetected", "code="+hack_code+";info="+hack_info);

        // Only hack_info is forwarded, so Unity receives the string, for example "InitFail" from
        // XigncodeInit, without the numeric code.
        UnityPlayer.UnitySendMessage("UISystem", "OnHackDetected", hack_info);
    }

    Context mCurrent = null;
    public void XigncodeInit() { // 初始化
        Log.v("sdk", "XigncodeInit.");
        // A nonzero result is reported through OnHackDetected, but the flag is still set, so later
        // guarded calls go to the client anyway.
        int hReturn = XigncodeClient.getInstance().initialize(this, LicenceCode, "", this);
        if (hReturn != 0) {
            OnHackDetected(hReturn, "InitFail");
        }
        xigncodeInited = true;
    }

    Boolean xigncodeInited = false;
    public void setUserInfo(String zoneuseridcharacter) {
        if(XigncodeClient.getInstance() != null && xigncodeInited) {
            XigncodeClient.getInstance().setUserInfo(zoneuseridcharacter);
        }
    }

    public String getCookie(String seed)
    {
        Log.v("sdk", "getCookie: seed=" + seed.length());
        // Returns an empty string until the client exists and XigncodeInit has run; only the
        // lengths of the seed and cookie are logged, never their contents.
        if(XigncodeClient.getInstance() != null && xigncodeInited) {
            String hash = XigncodeClient.getInstance().getCookie2(seed);
            Log.v("sdk", "getCookie2=" + hash.length());
            return hash;
        }
        return "";
    }

    public void setTalkDataRegisterInfo(String userUniqueId)
    {
        TalkingDataAppCpa.onRegister(userUniqueId);
    }

    public void setTalkDataLoginInfo(String userUniqueId)
    {
        TalkingDataAppCpa.onLogin(userUniqueId);
    }

    public void deepLink(String URI)
    {
        TalkingDataAppCpa.onReceiveDeepLink(URI);
    }

    public void createRole(String hashInfo)
    {
        TalkingDataAppCpa.onCreateRole(hashInfo);
    }

    public void onPay(String orderid, String orderItem, int amount, String currencyType, String hash)
    {
        TalkingDataAppCpa.onPay(orderid, orderItem, amount, currencyType, hash);
    }

    // 获取签名指纹
    public static String getSignatureDigest(PackageInfo packageInfo) {
        Signature[] signs = packageInfo.signatures;
        // An empty signature array yields an empty string; otherwise only the first certificate is
        // hashed.
        if (signs.length <= 0) {
            return "";
        }
        Signature sign = signs[0];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // MD5 produces 16 bytes, so the result is 32 uppercase hex characters.
        byte[] bytes = digest.digest(sign.toByteArray());
        return toHexString(bytes);
    }

    private static final char[] HEX_CHAR = new char[] {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };
    private static String toHexString(byte[] data) {
        char[] chs = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // j is the sign-extended byte, so the high nibble is masked after the unsigned shift.
            // For byte 0xAB, j is -85; the indexes are 10 and 11, which gives "AB".
            int j = data[i];
            chs[2 * i] = HEX_CHAR[j >>> 4 & 0x0F];
            chs[2 * i + 1] = HEX_CHAR[j & 0x0F];
        }
        return new String(chs);
    }

    @Override
    public void onNoExiterProvide() {
    }
}
