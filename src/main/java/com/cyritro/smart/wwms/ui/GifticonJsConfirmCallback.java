package com.cyritro.smart.wwms.ui;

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
		switch (btnId) {
		case -1: // -1: BUTTON_POSITIVE
			result.confirm();
			return;
		case -2: // -2: BUTTON_NEGATIVE
			result.cancel();
			return;
		}
	}
}
