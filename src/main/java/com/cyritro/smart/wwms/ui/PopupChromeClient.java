/*
 * Replaces the WebView's built-in JavaScript alert and confirm dialogs in PopupWebActivity with
 * AlertDialogHelper dialogs. Returning true tells the WebView the dialog is handled. The page then
 * waits until the JsResult passed to each callback is confirmed or cancelled.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;

class PopupChromeClient extends WebChromeClient {

        final PopupWebActivity activity;

        PopupChromeClient(PopupWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialogHelper.showAlert(activity.context, message, new PopupJsAlertCallback(this, result));
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AlertDialogHelper.showConfirm(activity.context, message, new PopupJsConfirmCallback(this, result));
            return true;
        }
    }
