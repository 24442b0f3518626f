package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.util.DialogCallback;

class V3ExitListener implements DialogCallback {
	final IntroFragment intro;
	
	V3ExitListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onClick(int which) {
		intro.activity.finishApp();
	}
}
