/*
 * Click listener that sets MainActivity's personalization area to GONE, which also removes it from
 * the layout.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {

        final MainActivity activity;

        HideViewClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.personalizationArea.setVisibility(View.GONE);
        }
    }
