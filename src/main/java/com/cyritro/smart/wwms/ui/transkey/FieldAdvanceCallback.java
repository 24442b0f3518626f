/*
 * Dialog callback that, on any button press, calls selectField on the stored field index with
 * deferred scroll, reopening the keypad for that field.
 */
package com.cyritro.smart.wwms.ui.transkey;

import com.cyritro.smart.common.dialog.DialogCallback;

/**
 * 미입력 대한 Callback
 */
class FieldAdvanceCallback implements DialogCallback {
	final CustomTransKeyActivity activity;
	private final int index;
	FieldAdvanceCallback(CustomTransKeyActivity activity, int index) { this.activity = activity; this.index = index; }

	@Override
	public void onButtonClick(int which) {
		this.activity.selectField(this.index, true);
	}
}
