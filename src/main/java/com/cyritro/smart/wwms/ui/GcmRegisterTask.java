/*
 * Registers the device for push messages off the main thread; IntroFragment.registerGcm starts it
 * just before the main screen opens.
 */
package com.cyritro.smart.wwms.ui;

import android.os.AsyncTask;

import com.tordedor.localpush.PushClient;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.util.LogUtil;

/**
 * GCM 서비스에 등록합니다.
 */
class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
	final IntroFragment intro;
	
	GcmRegisterTask(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PushClient pushClient = new PushClient(intro.context, "01",
				ServerConfig.pushHost, 9022, "", "");
		
		String senderId = "GCM_SENDER_ID_PLACEHOLDER";
		// The returned registration id is only written to the debug log; nothing here keeps it or
		// sends it on.
		String registrationId = pushClient.register(intro.context, senderId, "");
		
		LogUtil.debug(intro.logTag, "requestGCMRegister, gcmRegistrationId=" + registrationId);
		
		return null;
	}
}
