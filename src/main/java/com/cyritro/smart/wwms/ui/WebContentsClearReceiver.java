/*
 * Clears the host fragment's page on the broadcast action "action_web_contents_clear" by loading
 * about:blank; any other action delivered to it is ignored.
 */
package com.cyritro.smart.wwms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WebContentsClearReceiver extends BroadcastReceiver {
    final CommonWebFragment host;

    WebContentsClearReceiver(CommonWebFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_web_contents_clear".equals(intent.getAction())) {
            this.host.loadUrl("about:blank");
        }
    }
}
