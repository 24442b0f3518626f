/*
 * Dialog button callback that finishes the contact picker when built with true; the button's
 * result code is ignored.
 */
package com.cyritro.smart.wwms.ui.contacts;

import com.cyritro.smart.common.dialog.DialogCallback;

class FinishCallback implements DialogCallback {
    private final boolean finishOnSuccess;
    final ContactsPick host;

    FinishCallback(ContactsPick pick, boolean finishOnSuccess) {
        this.host = pick;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onButtonClick(int result) {
        if (this.finishOnSuccess) {
            this.host.finish();
        }
    }
}
