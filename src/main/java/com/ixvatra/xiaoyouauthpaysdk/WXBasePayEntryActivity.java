/*
 * Receives the WeChat SDK's payment callback, reports the outcome through IxvatraAuthPayUtils, and
 * closes without showing UI. onCreate registers the configured app ID and passes the launching
 * intent to handleIntent, which calls onReq or onResp on this instance; onResp sends ERR_OK to the
 * success reports and every other code to the failure and cancel reports.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;

public class WXBasePayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI m_WXapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules closing after onCreate returns, so the intent handling below
		// still runs.
		finish();

		Debug.Log("WXPayEntryActivity: onCreate = "
				+ IxvatraAuthPayUtils.getWxAppId());
		m_WXapi = WXAPIFactory.createWXAPI(this, IxvatraAuthPayUtils.getWxAppId());
		m_WXapi.registerApp(IxvatraAuthPayUtils.getWxAppId());
		m_WXapi.handleIntent(getIntent(), this);
	}

	// 用于接收微信发送到第三方应用的请求
	@Override
	public void onReq(BaseReq req) {
		Debug.Log("WXPayEntryActivity: onReq = " + req);
	}

	// 用于接收微信回调数据
	@Override
	public void onResp(BaseResp resp) {
		Debug.Log("WXPayEntryActivity: onResp = " + resp.errCode);
		Debug.Log("WXPayEntryActivity: onResp = " + resp.errStr);

		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			IxvatraAuthPayUtils.PayResult(true, resp.errStr);
			IxvatraAuthPayUtils.PaySuccess(String.valueOf(resp.errCode));
		} else {
			IxvatraAuthPayUtils.PayResult(false, resp.errStr);
			IxvatraAuthPayUtils.UserCancel(String.valueOf(resp.errCode));
		}
	}
}
