// Stand-in for the WeChat SDK's factory (WeChat cannot be had here): gives the stand-in API,
// WXApiStandIn, for a context and app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}
}
