/*
 * Skips the optional update and continues start-up through proceed, which registers push and opens
 * the main screen.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final IntroFragment intro;
	
	UpdateCancelListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		intro.proceed();
	}
}
