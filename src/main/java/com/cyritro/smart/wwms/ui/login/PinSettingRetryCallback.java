/*
 * Dialog callback that restarts PIN setting at the first keypad, request 101, whichever button was
 * pressed.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinSettingRetryCallback implements DialogCallback {
	final PINSetting setting;
	PinSettingRetryCallback(PINSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onButtonClick(int which) {
		setting.startTransKey(101);
	}
}
