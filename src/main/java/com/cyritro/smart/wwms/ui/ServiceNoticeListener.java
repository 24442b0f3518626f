/*
 * Dialog callback for the service notice: the pressed button is ignored, and the serviceAvailable
 * text decides whether to finish the app or continue through the intro's updateV3Engine.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class ServiceNoticeListener implements DialogCallback {
	final ServerResponseListener response;
	private final String serviceAvailable;
	
	ServiceNoticeListener(ServerResponseListener response, String serviceAvailable) {
		this.response = response;
		this.serviceAvailable = serviceAvailable;
	}
	
	@Override
	public void onButtonClick(int which) {
		// Only "T" continues to the engine update, and any other value closes the app.
		if (!"T".equals(serviceAvailable)) {
			// A null serviceAvailable also takes this branch.
			response.intro.activity.finishApp();
		} else {
			response.intro.updateV3Engine();
		}
	}
}
