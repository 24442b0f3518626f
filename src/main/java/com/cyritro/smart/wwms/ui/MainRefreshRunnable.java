/*
 * Runnable whose only action is opening the menu of MainActivity's sliding layout.
 */
package com.cyritro.smart.wwms.ui;

class MainRefreshRunnable implements Runnable {

        final MainActivity activity;

        MainRefreshRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.slidingLayout.openMenu();
        }
    }
