/*
 * Handles the lock dialog's buttons. Button 1 closes PINConfirm. Button 2 opens the stored
 * lockReturnUrl, then closes. Other values do nothing.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinConfirmLockDialogCallback implements DialogCallback {
	final PinConfirmResponseHandler handler;

	PinConfirmLockDialogCallback(PinConfirmResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonClick(int which) {
		switch (which) {
		case 1:
			handler.confirm.finish();
			break;
		case 2:
			handler.confirm.openUrlWithJsonQuery(handler.confirm.lockReturnUrl);
			handler.confirm.finish();
			break;
		}
	}
}
