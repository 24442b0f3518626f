/*
 * Maps the dialog button of a JavaScript confirm to the page's JsResult: positive confirms and
 * negative cancels.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.cyritro.smart.common.dialog.DialogCallback;

class BaseWebJsConfirmCallback implements DialogCallback {

    final BaseWebChromeClient chromeClient;
    private final JsResult jsResult;

    BaseWebJsConfirmCallback(BaseWebChromeClient chromeClient, JsResult jsResult) {
        this.chromeClient = chromeClient;
        this.jsResult = jsResult;
    }

    @Override
    public void onButtonClick(int which) {
        // Only the platform codes -1 and -2 answer the page; any other code, such as the 1 or 2 of
        // the numbered dialog form, leaves the JsResult unanswered.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                jsResult.confirm();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                jsResult.cancel();
                break;
            default:
                break;
        }
    }

}
