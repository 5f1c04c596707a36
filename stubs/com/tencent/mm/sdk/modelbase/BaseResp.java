// Stand-in for the WeChat SDK's answer base (WeChat cannot be had here): the error code and text
// of an answer, as IWXAPI.handleIntent hands it to the app's entry activity; 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
}
