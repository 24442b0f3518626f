package com.cyritro.smart.wwms;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyritro.smart.wwms.common.data.PushData;

/**
 * Hands the bitmap it receives in onLoadingComplete to showNotification, together with the push it
 * was built with.
 */
class PushImageCallback extends SimpleImageLoadingListener {

	private final PushData pushData;
	final GCMIntentService service;

	PushImageCallback(GCMIntentService service, PushData pushData) {
		this.service = service;
		this.pushData = pushData;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		service.showNotification(pushData, bitmap);

	}

}
