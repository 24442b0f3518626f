/*
 * Answers a JavaScript confirm from GifticonChromeClient: the positive button confirms and the
 * negative button cancels the JsResult.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class GifticonJsConfirmCallback implements DialogCallback {
	final GifticonChromeClient chromeClient;
	
	 private final JsResult result;

	GifticonJsConfirmCallback(GifticonChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onButtonClick(int btnId) {
		// Only -1 and -2 reach the JsResult; any other code returns without answering the page.
		switch (btnId) {
		case DialogInterface.BUTTON_POSITIVE:
			result.confirm();
			return;
		case DialogInterface.BUTTON_NEGATIVE:
			result.cancel();
			return;
		}
	}
}
