/*
 * Mutable code and message of a menu action, together with the MainActivity it belongs to.
 */
package com.cyritro.smart.wwms.ui;

class PendingMenuAction {

        int code;

        String message;

        final MainActivity activity;

        PendingMenuAction(MainActivity activity) {
            this.activity = activity;
        }

    }
