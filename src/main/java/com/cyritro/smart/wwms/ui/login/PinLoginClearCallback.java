/*
 * Dialog callback that reopens the PINLogin keypad whichever button was pressed.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinLoginClearCallback implements DialogCallback {
	final PINLogin login;

	PinLoginClearCallback(PINLogin login) {
		this.login = login;
	}

	@Override
	public void onButtonClick(int which) {
		login.startTransKey();
	}
}
