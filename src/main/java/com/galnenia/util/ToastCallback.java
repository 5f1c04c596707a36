package com.galnenia.util;

import android.widget.Toast;

/**
 * SystemUtil's Toast.Callback (Android R and later): when the held toast is hidden it clears
 * SystemUtil.toast, so the next showToast shows a new one.
 */
class ToastCallback extends Toast.Callback {
	@Override
	public void onToastHidden() {
		SystemUtil.toast = null;
	}
}
