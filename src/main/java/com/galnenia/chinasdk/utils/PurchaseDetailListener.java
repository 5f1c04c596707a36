package com.galnenia.chinasdk.utils;

/**
 * Answer of PurchaseDetailTask: the purchase detail, or null when there is none.
 */
public interface PurchaseDetailListener {
	void onGotPurchaseDetail(PurchaseDetail details);
}
