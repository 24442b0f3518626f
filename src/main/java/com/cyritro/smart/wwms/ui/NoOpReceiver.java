/*
 * Restarts the activity's idle timer whenever a session-time-updated broadcast arrives, as sent by
 * BaseWebFragment.refreshSessionTime on each page start; other actions are ignored.
 */
package com.cyritro.smart.wwms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    NoOpReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_session_time_updated".equals(intent.getAction())) {
            activity.idleTimer.startTimer();
        }
    }
}
