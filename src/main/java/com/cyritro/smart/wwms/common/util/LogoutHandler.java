/*
 * Turns AutoLogoutManager's timer messages into actions on the handler's thread: code 0 forces
 * logout, code 1 sends the warning broadcast, and any other code is ignored.
 */
package com.cyritro.smart.wwms.common.util;

import android.os.Handler;
import android.os.Message;

class LogoutHandler extends Handler {
    final AutoLogoutManager owner;

    LogoutHandler(AutoLogoutManager autoLogoutManager) {
        this.owner = autoLogoutManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.forceLogout();
                return;
            case 1:
                owner.sendLogoutBroadcast();
                return;
            default:
                return;
        }
    }
}
