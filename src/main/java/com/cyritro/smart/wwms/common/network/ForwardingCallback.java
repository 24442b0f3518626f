/*
 * Wraps the caller's callback so that each completed request first hides the requester's progress
 * dialog and progress view, then forwards tranCode and result to the wrapped callback.
 */
package com.cyritro.smart.wwms.common.network;

import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestResult;

class ForwardingCallback implements RequestCallback {

	final TransactionRequester requester;
	private RequestCallback callback;

	public ForwardingCallback(TransactionRequester requester,
			RequestCallback callback) {
		this.requester = requester;
		this.callback = callback;
	}

	@Override
	public void onRequestComplete(String tranCode, RequestResult result) {

		requester.hideProgress();
		requester.hideProgressView();

		// A null callback is allowed; the progress UI is still cleared.
		if (callback != null)
			callback.onRequestComplete(tranCode, result);
	}
}
