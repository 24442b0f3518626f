package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;
import android.widget.Toast;

class CancelPaymentDialogListener implements DialogInterface.OnClickListener {
	final GifticonActivity activity;

	CancelPaymentDialogListener(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity,
				"(-1)결제를 취소 하셨습니다.", 0)
				.show();
		activity.finish();
	}
}
