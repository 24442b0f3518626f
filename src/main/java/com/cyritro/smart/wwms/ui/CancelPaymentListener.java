/*
 * Dialog button handler that, for any button, shows a short toast saying the payment was cancelled
 * and then finishes the GifticonActivity.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;
import android.widget.Toast;

class CancelPaymentListener implements DialogInterface.OnClickListener {
	final GifticonActivity activity;

	CancelPaymentListener(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity,
				"(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT)
				.show();
		activity.finish();
	}
}
