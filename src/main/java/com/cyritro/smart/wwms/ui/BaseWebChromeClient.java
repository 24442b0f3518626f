/*
 * Replaces the WebView's built-in JavaScript alert and confirm dialogs with AlertDialogHelper
 * dialogs shown in the fragment's context, and passes page titles on to the fragment's
 * onTitleReceived hook.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;

public class BaseWebChromeClient extends WebChromeClient {

    final BaseWebFragment fragment;

    public BaseWebChromeClient(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialogHelper.showAlert(fragment.context, message, new BaseWebJsAlertCallback(this, result));
        // Returning true tells the WebView the dialog is handled here, so the page waits until the
        // JsResult handed to the callback is confirmed or cancelled.
        return true;
    }

    @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AlertDialogHelper.showConfirm(fragment.context, message, new BaseWebJsConfirmCallback(this, result));
        return true;
    }

    @Override public void onReceivedTitle(WebView view, String title) {
        fragment.onTitleReceived(view, title);
    }
}
