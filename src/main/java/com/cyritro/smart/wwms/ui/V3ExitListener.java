/*
 * Closes the app when an alert from IntroFragment.showAlert is dismissed, whatever button was
 * pressed.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class V3ExitListener implements DialogCallback {
	final IntroFragment intro;
	
	V3ExitListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onButtonClick(int which) {
		intro.activity.finishApp();
	}
}
