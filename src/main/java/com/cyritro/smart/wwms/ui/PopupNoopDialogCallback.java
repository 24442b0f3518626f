/*
 * Dialog callback with an empty handler, so pressing any button triggers no further action.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class PopupNoopDialogCallback implements DialogCallback {

        final PopupWebActivity activity;

        PopupNoopDialogCallback(PopupWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onButtonClick(int which) {
        }
    }
