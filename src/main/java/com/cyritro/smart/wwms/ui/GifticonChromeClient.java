/*
 * Routes JavaScript alert and confirm calls from the WebView to the app's own dialogs, handing
 * each dialog the page's JsResult through a callback object.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;

public class GifticonChromeClient extends WebChromeClient {
	final GifticonActivity activity;

	public GifticonChromeClient(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, final String url,
			final String message, final JsResult result) {
		AlertDialogHelper.showAlert(activity.context, message,
				new GifticonJsAlertCallback(this, result));
		// Returning true tells the WebView the app shows the dialog itself, so the page's script
		// stays blocked until the JsResult given to the callback is confirmed or cancelled.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, final String url,
			final String message, final JsResult result) {
		AlertDialogHelper.showConfirm(activity.context, message,
				new GifticonJsConfirmCallback(this, result));
		return true;
	}
}
