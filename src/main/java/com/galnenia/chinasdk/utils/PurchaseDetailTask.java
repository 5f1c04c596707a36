/*
 * Posts a form to the web server's purchase-register endpoint through SdkHttpTask, turns the
 * response into a PurchaseDetail, and hands it to the listener. An instance keeps at most one
 * pending request, cancelling the previous one on each doRequest. ChinaSdkLapper.Purchase creates
 * a new instance per purchase, so there the cancel only matters for repeated calls on the same
 * instance.
 */
package com.galnenia.chinasdk.utils;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseDetailTask {
    private SdkHttpTask sSdkHttpTask;

    public static PurchaseDetailTask newInstance() {
        return new PurchaseDetailTask();
    }

    private static final String SERVER_URL_PURCHASE_DETAIL_API = "china_register/register_purchase/";
    public void doRequest( Context p_Context, String galneniaID, String galneniaToken, String webServerUrl, String productTypeCode, final PurchaseDetailListener listener ) {
        String url = webServerUrl + SERVER_URL_PURCHASE_DETAIL_API;
        Debug.Log("PaymentDetailTask Send Request to " + url);
        if(sSdkHttpTask != null) {
            sSdkHttpTask.cancel(true);
        }
        ArrayList<NameValuePair> postParam = new ArrayList<NameValuePair>();
        
        postParam.add(new BasicNameValuePair("galnenia_id", galneniaID));
        postParam.add(new BasicNameValuePair("galnenia_token", galneniaToken));
        postParam.add(new BasicNameValuePair("platform_code", "android"));
        postParam.add(new BasicNameValuePair("distribution_code", ChinaSdkLapper.getDistributeCode()));
        postParam.add(new BasicNameValuePair("productTypeCode", productTypeCode));
        //付随
        String pID = ChinaSdkLapper.getDistributeCode() + "_" + ChinaSdkLapper.getPlatformID();
        postParam.add(new BasicNameValuePair("distributionUid", pID));
        // Null before login has stored a platform token.
        postParam.add(new BasicNameValuePair("distributionToken", ChinaSdkLapper.getPlatformToken()));

        sSdkHttpTask = new SdkHttpTask(p_Context);
        sSdkHttpTask.doPost(new SdkHttpListener() {
            @Override
            public void onResponse(String content) {
                Debug.Log("onResponse=" + content);
                PurchaseDetail p = PurchaseDetail.parseJson(content);
                // p is null when parsing fails, so the listener has to handle null as well as an
                // invalid detail.
                listener.onGotPurchaseDetail(p);
                sSdkHttpTask = null;
            }

            @Override
            public void onCancelled() {
                // Cancellation is reported as a null detail, which ChinaSdkLapper treats as an
                // error.
                listener.onGotPurchaseDetail(null);
                sSdkHttpTask = null;
            }
        }, postParam, url);
        
        Debug.Log("url=" + url);
    }

    public boolean doCancel() {
        // Returns false when no request is pending. Otherwise it returns the result of
        // cancel(true).
        if(sSdkHttpTask != null) {
            return sSdkHttpTask.cancel(true);
        }
        return false;
    }
}
