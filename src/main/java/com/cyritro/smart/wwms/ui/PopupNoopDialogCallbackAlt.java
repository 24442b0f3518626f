package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class PopupNoopDialogCallbackAlt implements DialogCallback {

        final PopupWebActivity activity;

        PopupNoopDialogCallbackAlt(PopupWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onButtonClick(int which) {
        }
    }
