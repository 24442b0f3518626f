/*
 * Dialog callback that finishes the popup activity, reached through the web view client, whichever
 * button was pressed.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class PopupErrorDialogCallback implements DialogCallback {

        final PopupWebViewClient webViewClient;

        PopupErrorDialogCallback(PopupWebViewClient webViewClient) {
            this.webViewClient = webViewClient;
        }

        @Override
        public void onButtonClick(int which) {
            webViewClient.activity.finish();
        }
    }
