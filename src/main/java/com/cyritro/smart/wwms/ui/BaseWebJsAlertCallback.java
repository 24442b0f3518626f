/*
 * Closes a JavaScript alert opened through BaseWebChromeClient by confirming its JsResult,
 * whatever button code arrives.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class BaseWebJsAlertCallback implements DialogCallback {

    final BaseWebChromeClient chromeClient;
    private final JsResult jsResult;

    BaseWebJsAlertCallback(BaseWebChromeClient chromeClient, JsResult jsResult) {
        this.chromeClient = chromeClient;
        this.jsResult = jsResult;
    }

    @Override
    public void onButtonClick(int which) {
        // Confirming is required, because the page stays blocked until its JsResult is answered.
        jsResult.confirm();
    }

}
