// Stand-in for the WeChat SDK's request base (WeChat cannot be had here): what a request to
// WeChat is, as IWXAPI.sendReq takes it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
