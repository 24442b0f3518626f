package com.cyritro.smart.wwms;

import android.graphics.Bitmap;
import android.view.View;

import com.a.a.b.f.c;
import com.cyritro.smart.wwms.common.data.PushData;

/**
 * Hands the bitmap it receives in a() to showNotification, together with the push it was built
 * with.
 */
class PushImageCallback extends c {

	private final PushData pushData;
	final GCMIntentService service;

	PushImageCallback(GCMIntentService service, PushData pushData) {
		this.service = service;
		this.pushData = pushData;
	}

	@Override
	public void a(String imageUri, View view, Bitmap bitmap) {
		service.showNotification(pushData, bitmap);

	}

}
