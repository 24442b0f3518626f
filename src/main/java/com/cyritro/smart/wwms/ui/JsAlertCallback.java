package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class JsAlertCallback implements DialogCallback {
     final GifticonChromeClient chromeClient;
	private final JsResult result;

	JsAlertCallback(GifticonChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onButtonClick(int btnId) {
		result.confirm();
	}
}
