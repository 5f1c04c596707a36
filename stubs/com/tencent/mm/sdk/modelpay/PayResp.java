// Stand-in for the WeChat SDK's pay answer (WeChat cannot be had here): the answer to a PayReq,
// paid when its errCode is 0.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
