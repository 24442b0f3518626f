/*
 * Dialog button handler that, for any button, loads a fixed download page into the activity's web
 * view and then finishes the activity.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final GifticonActivity activity;

	DownloadClickListener(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
		activity.finish();
	}
}
