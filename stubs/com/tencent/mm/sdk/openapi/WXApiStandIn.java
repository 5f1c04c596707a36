// Stand-in for the WeChat app and its SDK's API (a sign-in and billing service that cannot be had
// here): WeChat is present when its package is installed; a request is answered, as WeChat does,
// by starting <the app's package>.wxapi.WXEntryActivity (login) or .WXPayEntryActivity (pay)
// with the answer in the intent's extras, under this stand-in's own keys. A login answer carries
// a code made from the request; a payment is unpaid unless a test's own call to setPaid(true)
// says otherwise, and a login is granted unless setAuthDenied(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** The extras of an answer's intent: a login's code, its kind (login or pay), error code and text. */
	public static final String CODE = "code";
	private static final String ANSWER = "answer";
	private static final String LOGIN = "login";
	private static final String PAY = "pay";
	private static final String ERR_CODE = "errCode";
	private static final String ERR_STR = "errStr";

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
		String sPackage = m_Context.getPackageName();
		Intent intent = new Intent();
		if (req instanceof SendAuth.Req) {
			intent.setClassName(sPackage, sPackage + ".wxapi.WXEntryActivity");
			intent.putExtra(ANSWER, LOGIN);
			if (s_bAuthDenied) {
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
				intent.putExtra(ERR_STR, "auth denied");
			} else {
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(CODE, makeCode((SendAuth.Req) req));
			}
		} else if (req instanceof PayReq) {
			intent.setClassName(sPackage, sPackage + ".wxapi.WXPayEntryActivity");
			intent.putExtra(ANSWER, PAY);
			if (s_bPaid) {
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
			} else {
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				intent.putExtra(ERR_STR, "user cancelled");
			}
		} else {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		BaseResp resp;
		String sAnswer = intent.getStringExtra(ANSWER);
		if (LOGIN.equals(sAnswer)) {
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.code = intent.getStringExtra(CODE);
			resp = authResp;
		} else if (PAY.equals(sAnswer)) {
			resp = new PayResp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		resp.errStr = intent.getStringExtra(ERR_STR);
		handler.onResp(resp);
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
