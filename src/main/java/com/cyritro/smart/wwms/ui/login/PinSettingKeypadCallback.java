/*
 * Dialog callback that reopens only the confirmation keypad: 64 selects CERT_LOGIN_CHECK, whose
 * result returns as request 102.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinSettingKeypadCallback implements DialogCallback {
	final PINSetting setting;
	PinSettingKeypadCallback(PINSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onButtonClick(int which) {
		setting.startTransKey(64);
	}
}
