/*
 * Handles the button of the alert shown when the token check fails: code 101 finishes the app and
 * any other code goes home. Nothing happens unless the requester's context is a BaseActivity.
 */
package com.cyritro.smart.wwms.common.network;

import com.cyritro.smart.common.dialog.DialogCallback;
import com.cyritro.smart.wwms.ui.BaseActivity;

class V3CheckCallback implements DialogCallback {

	final TransactionRequester requester;
	private final int errorCode;

	V3CheckCallback(TransactionRequester requester, int errorCode) {
		this.requester = requester;
		this.errorCode = errorCode;
	}

	@Override
	public void onButtonClick(int which) {

		if (requester.context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) requester.context;

			if (errorCode == 101)
				activity.finishApp();
			else
				activity.goHome();

		}
	}
}
