/*
 * Holds an order returned by the web server. parseJson returns null unless the text is non-empty
 * JSON whose "result" is true. isValid then decides usability only by a non-empty order ID.
 */
package com.galnenia.chinasdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetail {
    private String m_sOrderID;
    private String m_sProductName;
    private String m_sProductID;
    private String m_sMoneyAmount;

    public static PurchaseDetail parseJson(String data) {
        PurchaseDetail p = null;
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // A missing or non-boolean "result" throws JSONException, which is caught below,
                // so null is returned.
                boolean result = json.getBoolean("result");
                if (result) {
                    // If a later field is missing, the exception is caught after p exists, so a
                    // partly filled object is returned. It can still pass isValid when order_id
                    // was read.
                    p = new PurchaseDetail();
                    p.setOrderID(json.getString("order_id"));
                    p.setProductName(json.getString("onetime_payment_name_display"));
                    p.setProductID(json.getString("onetime_payment_type_code"));
                    //Keep two digits after the decimal point of the amount
                    String amount = json.getString("price_total");
                    // Keeps two characters after the last dot. "12.5000" has its dot at index 2,
                    // so substring(0, 5) gives "12.50". "12.5" would need end index 5 with length
                    // 4, and the resulting StringIndexOutOfBoundsException is not caught here.
                    amount = amount.substring(0, amount.lastIndexOf(".") + 3);
                    p.setMoneyAmount(amount);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Product ID and amount are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(m_sOrderID);
    }

    public String getOrderID() {
        return m_sOrderID;
    }

    public void setOrderID(String sOrderID) {
        m_sOrderID = sOrderID;
    }

    public String getProductName() {
        return m_sProductName;
    }

    public void setProductName(String sProductName) {
        m_sProductName = sProductName;
    }

    public String getProductID() {
        return m_sProductID;
    }

    public void setProductID(String sProductID) {
        m_sProductID = sProductID;
    }

    public String getMoneyAmount() {
        return m_sMoneyAmount;
    }

    public void setMoneyAmount(String sMoneyAmount) {
        m_sMoneyAmount = sMoneyAmount;
    }
}
