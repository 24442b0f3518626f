package com.cyritro.smart.wwms.ui.transkey;

import com.cyritro.smart.common.dialog.DialogCallback;

/**
 * 미입력 대한 Callback
 */
class SecurityCardAdvanceCallback implements DialogCallback {
	final SecurityCardTransKeyActivity activity;
	private final int index;
	SecurityCardAdvanceCallback(SecurityCardTransKeyActivity activity, int index) { this.activity = activity; this.index = index; }

	@Override
	public void onButtonClick(int which) {
		// Passes the stored index and true to moveToIndex when the alert is confirmed.
		this.activity.moveToIndex(this.index, true);
	}
}
