/*
 * Copies the checkbox state into both the saved preference and the activity's pushAgree field, "Y"
 * when checked and "N" when not, so the two match after every toggle.
 */
package com.cyritro.smart.wwms.ui;

import android.widget.CompoundButton;

import com.cyritro.smart.wwms.common.data.ConfigPrefs;

class PushAgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {

        final PushAgreeActivity activity;

        PushAgreeCheckedListener(PushAgreeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
		    	ConfigPrefs.setPushKeyAgree(activity.context, "Y");
                activity.pushAgree = "Y";
            }
            else {
		    	ConfigPrefs.setPushKeyAgree(activity.context, "N");
                activity.pushAgree = "N";
            }
        }
    }
