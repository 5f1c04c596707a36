// Stand-in for Alipay's pay task (a billing service that cannot be had here): pay answers in
// Alipay's form resultStatus={..};memo={..};result={..}, unpaid (6001, cancelled) unless a test's
// own call to setPaid(true) says paid (9000, the order info given back with success="true").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean s_bPaid = false;

	public PayTask(Activity activity) {
	}

	/** Set by a test: payments answer paid (true) or cancelled (false, the default). */
	public static void setPaid(boolean bPaid) {
		s_bPaid = bPaid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (s_bPaid) {
			return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
