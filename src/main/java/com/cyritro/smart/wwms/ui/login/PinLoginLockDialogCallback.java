/*
 * Button 1 closes PINLogin. Button 2 opens the stored lockReturnUrl, then closes it. Any other
 * button value is ignored.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.common.dialog.DialogCallback;

class PinLoginLockDialogCallback implements DialogCallback {
	final PinLoginResponseHandler handler;
	
	PinLoginLockDialogCallback(PinLoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonClick(int which) {
		switch (which) {
		case 1:
			handler.login.finish();
			break;
		case 2:
			handler.login.openUrlWithJsonQuery(handler.login.lockReturnUrl);
			handler.login.finish();
			break;
		}
	}
}
