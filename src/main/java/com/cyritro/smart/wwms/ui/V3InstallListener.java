/*
 * Handles the security registration error dialog by releasing the security module and setting a
 * flag that IntroFragment.onResume acts on by closing the app.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class V3InstallListener implements DialogCallback {
	final IntroFragment intro;
	
	V3InstallListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onButtonClick(int buttonId) {
		intro.securityManager.release();
		
		/**
		 * 백신 설치후 돌아오는 경우 앱을 재시작해야한다.
		 */
		intro.pendingV3Restart = true;
	}
}
