/*
 * Answers a JavaScript alert from PopupChromeClient by confirming its JsResult, whatever button
 * code is reported.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class PopupJsAlertCallback implements DialogCallback {

        final PopupChromeClient chromeClient;

        private final JsResult result;

        PopupJsAlertCallback(PopupChromeClient chromeClient, JsResult result) {
            this.chromeClient = chromeClient;
            this.result = result;
        }

        @Override
        public void onButtonClick(int which) {
            // Confirming unblocks the page; the which value plays no part.
            this.result.confirm();
        }
    }
