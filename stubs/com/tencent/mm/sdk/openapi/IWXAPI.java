// Stand-in for the WeChat SDK's API (WeChat cannot be had here): register the app, ask whether
// WeChat is installed, send a login or pay request, read WeChat's answer from an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
