package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class OptionalUpdateListener implements android.content.DialogInterface.OnClickListener {
	final IntroFragment intro;
	
	private final String url;
	
	OptionalUpdateListener(IntroFragment intro, String url) {
		this.intro = intro;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		intro.openUrl(url, true);
	}
}
