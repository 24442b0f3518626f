/*
 * Answers a JavaScript confirm from PopupChromeClient: -2 cancels and -1 confirms the JsResult.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class PopupJsConfirmCallback implements DialogCallback {

        final PopupChromeClient chromeClient;

        private final JsResult result;

        PopupJsConfirmCallback(PopupChromeClient chromeClient, JsResult result) {
            this.chromeClient = chromeClient;
            this.result = result;
        }

        @Override
        public void onButtonClick(int which) {
            // Only the platform codes -1 and -2 answer the page; the numbered codes 1 and 2 fall
            // through to default and leave the JsResult unanswered.
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.result.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                this.result.confirm();
                break;
            default:
                break;
            }
        }
    }
