/*
 * Dialog callback that opens its URL with an ACTION_VIEW Intent in a new task when the dialog
 * reports result -1, and does nothing for any other result. A failure to start, such as no app
 * handling the URL, is caught and printed.
 */
package com.cyritro.smart.wwms.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyritro.smart.common.dialog.DialogCallback;

class OpenUrlListener implements DialogCallback
{
	private final Context context;
	private final String url;

	OpenUrlListener(String url, Context context)
	{
		this.url = url;
		this.context = context;
	}

	@Override
	public void onButtonClick(int res)
	{
		if (res == -1) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
