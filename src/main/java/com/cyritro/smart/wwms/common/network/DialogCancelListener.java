/*
 * Lets the user abandon an in-flight transaction: cancelling the loading dialog calls the
 * requester's cancel, which stops its tasks and hides the progress UI.
 */
package com.cyritro.smart.wwms.common.network;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final TransactionRequester requester;

	DialogCancelListener(TransactionRequester requester) {
		this.requester = requester;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		requester.cancel();
	}
}
