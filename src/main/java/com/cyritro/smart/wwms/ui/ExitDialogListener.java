/*
 * Closes the whole app from the mandatory-update dialog, whichever button index arrives.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener {
	final IntroFragment intro;
	
	ExitDialogListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		intro.activity.finishApp();
	}
}
