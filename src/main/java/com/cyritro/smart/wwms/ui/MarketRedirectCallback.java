/*
 * Dialog callback used by launchOrInstallApp: the positive button opens the store page of the
 * stored package, and any other button does nothing.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

import com.cyritro.smart.common.dialog.DialogCallback;

class MarketRedirectCallback implements DialogCallback {

    final BaseWebFragment fragment;
    private final String packageName;

    MarketRedirectCallback(BaseWebFragment fragment, String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    @Override
    public void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.openMarket(packageName);
        }
    }
}
