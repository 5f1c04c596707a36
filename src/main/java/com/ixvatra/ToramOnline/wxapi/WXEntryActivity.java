package com.ixvatra.ToramOnline.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixvatra.ToramOnline.WeChatWrapper;
import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a login here; the answer goes to the SDK's and the game's login flows.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI m_WXapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_WXapi = WXAPIFactory.createWXAPI(this, WeChatWrapper.getWxAppId());
		if (!m_WXapi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Debug.Log("WXEntryActivity: onReq = " + req);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Debug.Log("WXEntryActivity: onResp = " + resp.errCode + ", " + resp.errStr);
		if (!(resp instanceof SendAuth.Resp)) {
			finish();
			return;
		}
		boolean bSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
		String sCode = bSuccess ? ((SendAuth.Resp) resp).code : String.valueOf(resp.errCode);
		IxvatraAuthPayUtils.WxLoginResult(this, bSuccess, sCode, resp.errStr);
		WeChatWrapper.WxLoginResult(this, bSuccess, sCode, resp.errStr);
	}
}
