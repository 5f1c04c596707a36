// Stand-in for the WeChat app and its SDK's API (a sign-in and billing service that cannot be had
// here): WeChat is present when its package is installed; a request is answered, as WeChat does,
// by starting <the app's package>.wxapi.WXEntryActivity (login) or .WXPayEntryActivity (pay)
// with the answer in the intent. A login answer carries a code made from the request; a payment
// is unpaid unless a test's own call to setPaid(true) says otherwise, and a login is granted
// unless setAuthDenied(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private static volatile boolean s_bPaid = false;
	private static volatile boolean s_bAuthDenied = false;
	private static int s_iSequence = 0;

	private final Context m_Context;
	private String m_sAppId;

	WXApiStandIn(Context context, String appId) {
		m_Context = context;
		m_sAppId = appId;
	}

	/** Set by a test: WeChat Pay answers paid (true) or cancelled (false, the default). */
	public static void setPaid(boolean bPaid) {
		s_bPaid = bPaid;
	}

	/** Set by a test: the player refuses the login (true) or grants it (false, the default). */
	public static void setAuthDenied(boolean bDenied) {
		s_bAuthDenied = bDenied;
	}

	@Override
	public boolean registerApp(String appId) {
		m_sAppId = appId;
		return isWXAppInstalled();
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			m_Context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || !isWXAppInstalled()) {
			return false;
		}
		BaseResp resp;
		String sEntry;
		if (req instanceof SendAuth.Req) {
			SendAuth.Req authReq = (SendAuth.Req) req;
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.state = authReq.state;
			if (s_bAuthDenied) {
				authResp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
				authResp.errStr = "auth denied";
			} else {
				authResp.errCode = BaseResp.ErrCode.ERR_OK;
				authResp.code = makeCode(authReq);
			}
			resp = authResp;
			sEntry = ".wxapi.WXEntryActivity";
		} else if (req instanceof PayReq) {
			PayResp payResp = new PayResp();
			payResp.prepayId = ((PayReq) req).prepayId;
			if (s_bPaid) {
				payResp.errCode = BaseResp.ErrCode.ERR_OK;
			} else {
				payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				payResp.errStr = "user cancelled";
			}
			resp = payResp;
			sEntry = ".wxapi.WXPayEntryActivity";
		} else {
			return false;
		}
		resp.transaction = req.transaction;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String sPackage = m_Context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(sPackage, sPackage + sEntry);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || intent.getExtras() == null
				|| !intent.hasExtra("_wxapi_command_type")) {
			return false;
		}
		Bundle bundle = intent.getExtras();
		int iType = bundle.getInt("_wxapi_command_type");
		if (iType == SendAuth.COMMAND_SENDAUTH) {
			handler.onResp(new SendAuth.Resp(bundle));
		} else if (iType == PayResp.COMMAND_PAY_BY_WX) {
			handler.onResp(new PayResp(bundle));
		} else {
			return false;
		}
		return true;
	}

	/** A one-time code from the app id, the request's scope and state, and a running number. */
	private String makeCode(SendAuth.Req req) {
		int iSeq;
		synchronized (WXApiStandIn.class) {
			iSeq = ++s_iSequence;
		}
		String sSeed = m_sAppId + "|" + req.scope + "|" + req.state + "|" + iSeq;
		return String.format("%08x%04x", sSeed.hashCode(), iSeq);
	}
}
