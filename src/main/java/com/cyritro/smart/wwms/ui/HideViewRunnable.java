/*
 * Runnable that sets MainActivity's personalization area to GONE when run, which also removes it
 * from the layout.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

class HideViewRunnable implements Runnable {

        final MainActivity activity;

        HideViewRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.personalizationArea.setVisibility(View.GONE);
        }
    }
