/*
 * Answers a JavaScript alert from GifticonChromeClient by confirming its JsResult, whatever button
 * is reported.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class GifticonJsAlertCallback implements DialogCallback {
     final GifticonChromeClient chromeClient;
	private final JsResult result;

	GifticonJsAlertCallback(GifticonChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onButtonClick(int btnId) {
		// The button code is ignored; confirming releases the page that waits on the alert.
		result.confirm();
	}
}
