package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinLoginResetCallback implements DialogCallback {
	final PINLogin login;

	PinLoginResetCallback(PINLogin login) {
		this.login = login;
	}

	@Override
	public void onButtonClick(int which) {
		// Clears the timer reference first, then opens the keypad again.
		login.timer = null;
		login.startTransKey();
	}
}
