// Stand-in for the WeChat SDK's pay request (WeChat cannot be had here): the order the app's
// server placed with WeChat Pay, as IWXAPI.sendReq takes it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
