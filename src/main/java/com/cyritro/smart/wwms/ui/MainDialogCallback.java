/*
 * Dialog callback that ignores which button was pressed and always calls MainActivity.finishApp,
 * which clears the session and finishes the activity.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class MainDialogCallback implements DialogCallback {

        final MainActivity activity;

        MainDialogCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onButtonClick(int which) {
            activity.finishApp();
        }
    }
