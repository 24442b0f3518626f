/*
 * Dialog callback that reopens the PINConfirm keypad whichever button was pressed.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinConfirmClearCallback implements DialogCallback {
	final PINConfirm confirm;

	PinConfirmClearCallback(PINConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public void onButtonClick(int which) {
		confirm.startTransKey();
	}
}
