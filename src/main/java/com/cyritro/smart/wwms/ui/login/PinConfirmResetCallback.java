package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinConfirmResetCallback implements DialogCallback {
	final PINConfirm confirm;

	PinConfirmResetCallback(PINConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public void onButtonClick(int which) {
		// Clears the timer reference first, then opens the keypad again.
		confirm.timer = null;
		confirm.startTransKey();
	}
}
