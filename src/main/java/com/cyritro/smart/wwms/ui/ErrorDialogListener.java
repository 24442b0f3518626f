/*
 * Dialog button handler that closes the activity owning the given web view client, whatever button
 * was pressed.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
	final GifticonWebViewClient client;

	ErrorDialogListener(GifticonWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.activity.finish();
	}
}
