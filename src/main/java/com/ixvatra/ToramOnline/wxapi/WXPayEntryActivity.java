package com.ixvatra.ToramOnline.wxapi;

import com.ixvatra.ToramOnline.WeChatWrapper;
import com.ixvatra.xiaoyouauthpaysdk.WXBasePayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat answers a payment here; the SDK's base hands it to its pay flow, then the game hears it.
 */
public class WXPayEntryActivity extends WXBasePayEntryActivity {
	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		WeChatWrapper.WxPayResult(this, resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errStr);
	}
}
