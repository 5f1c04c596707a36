/*
 * Initial stores the activity that each PayTask is later built with, so it must be called before
 * AliPay; IxvatraSDK's AliInit does this. AliPay appends the encoded signature to the order
 * string, then runs the blocking pay call on a new thread. The raw result string is posted to
 * m_Handler, which parses it and picks the reply text.
 */
package com.ixvatra.ToramOnline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ixvatra.xiaoyouauthpaysdk.utils.AliPayResult;
import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Runs a payment on a worker thread and reports the outcome to Unity on the main thread through
 * IxvatraSDK.CallbackUnity.
 */
public class AliPayWrapper {
	private static Activity m_curActivity;

	public static void Initial(Activity activity) {
		m_curActivity = activity;
		
		Debug.Log("AliPayWrapper.Initial");
	}

	public static void AliPay(String sOrderInfo, String sign) {
		String sEncodedSign = "";
    	try {
			sEncodedSign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For order "a=\"1\"" and sign "x+y", the result is a="1"&sign="x%2By"&sign_type="RSA". If
		// encoding fails, the signature part is empty.
		final String payInfo = sOrderInfo + '&' + "sign=" + "\"" + sEncodedSign + "\"" + '&' + "sign_type=" + "\"RSA\"";
		Debug.Log("AliPayWrapper.AliPayTask: payInfo = " + payInfo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				/* 同步调用支付宝支付 */
				PayTask alipay = new PayTask(m_curActivity);
				// pay blocks until the payment UI returns, which is why it runs on its own thread
				// and not on the main thread.
				String result = alipay.pay(payInfo, true);
				Debug.Log("AliPayWrapper.AliPay: result = " + result);
				/* 将支付结果回传给Handler */
				Message msg = new Message();
				// The flag lets handleMessage ignore any other message that reaches this handler.
				msg.what = XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG;
				msg.obj = result;
				m_Handler.sendMessage(msg);
			}
		};

		/* 将支付的业务逻辑放在普通线程中运作 */
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private static Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if(msg.what == XY_Constants.IXVATRA_ALI_SDK_PAY_FLAG) {

				AliPayResult aliPayResult = new AliPayResult((String) msg.obj);
				/* 取得同步后的服务器结果 */
				String resultInfo = aliPayResult.getResult();
				String resultStatus = aliPayResult.getResultStatus();
				String resultMemo = aliPayResult.getMemo();

				Debug.Log("AliPayWrapper.handleMessage: getResult = " + resultInfo
						+", Status = " + resultStatus + ", Memo = " + resultMemo);

				/* 判断服务器是否同意其支付 */
				if (resultStatus.equals("9000")) {
					IxvatraSDK.CallbackUnity(resultStatus + resultMemo);
				} else if (resultStatus.equals("8000")) {
					IxvatraSDK.CallbackUnity("ERROR");
				} else {
					IxvatraSDK.CallbackUnity("ERROR");
				}
			}
		}
	};
}
