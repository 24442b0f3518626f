/*
 * Closes the app from the service-unavailable alert, reaching the activity through the response
 * listener's intro reference.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.dialog.DialogCallback;

class ServiceUnavailableListener implements DialogCallback {
	final ServerResponseListener response;
	
	ServiceUnavailableListener(ServerResponseListener response) {
		this.response = response;
	}
	
	@Override
	public void onButtonClick(int which) {
		response.intro.activity.finishApp();
	}
}
