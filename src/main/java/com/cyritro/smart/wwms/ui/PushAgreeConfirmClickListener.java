/*
 * Click listener that sends the agreement using whatever value pushAgree holds when clicked.
 */
package com.cyritro.smart.wwms.ui;

import android.view.View;

class PushAgreeConfirmClickListener implements View.OnClickListener {

	final PushAgreeActivity activity;

	PushAgreeConfirmClickListener(PushAgreeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		activity.sendAgreement();
	}
}
