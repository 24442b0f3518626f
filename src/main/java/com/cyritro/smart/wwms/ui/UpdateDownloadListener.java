/*
 * Opens the store link captured when the dialog was built and then closes the app; both the
 * mandatory and the optional update dialogs use it.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class UpdateDownloadListener implements
		android.content.DialogInterface.OnClickListener {
	final IntroFragment intro;
	
	private final String url;
	
	UpdateDownloadListener(IntroFragment intro, String url) {
		this.intro = intro;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		intro.openUrl(url, true);
	}
}
