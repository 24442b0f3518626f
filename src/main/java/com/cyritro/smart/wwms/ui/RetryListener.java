package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class RetryListener implements DialogCallback {
	final ServerResponseListener response;
	private final String version;
	
	RetryListener(ServerResponseListener response, String version) {
		this.response = response;
		this.version = version;
	}
	
	@Override
	public void onButtonClick(int which) {
		// version holds SERVICE_AVAILABLE. Only "T" continues to the engine update, and any other
		// value closes the app.
		if (!"T".equals(version)) {
			response.intro.activity.finishApp();
		} else {
			response.intro.updateV3Engine();
		}
	}
}
