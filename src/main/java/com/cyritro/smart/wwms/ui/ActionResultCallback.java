package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class ActionResultCallback implements DialogCallback {
    private final int requestCode;
    final CommonWebFragment host;

    ActionResultCallback(CommonWebFragment fragment, int requestCode) {
        this.host = fragment;
        this.requestCode = requestCode;
    }

    /**
     * The dialog's return code is ignored. Request code 101 exits the app; any other code goes
     * home only when the page stack is not empty.
     */
    @Override
    public void onButtonClick(int returnCode) {
        if (this.requestCode == 101) {
            this.host.mainActivity.finishApp();
        } else if (!this.host.pageStack.isEmpty()) {
            this.host.mainActivity.goHome();
        }
    }
}
