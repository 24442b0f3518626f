/*
 * Rejection sets the field to "N" but stores "9" in preferences, a different value from an
 * unticked box, and then sends the agreement.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

import com.cyritro.smart.wwms.common.data.ConfigPrefs;

class PushAgreeRejectClickListener implements View.OnClickListener {

        final PushAgreeActivity activity;

        PushAgreeRejectClickListener(PushAgreeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.pushAgree = "N";
	    	ConfigPrefs.setPushKeyAgree(activity.context, "9");
            activity.sendAgreement();
        }
    }
