/*
 * Handles the server choice dialog from IntroFragment.selectServerHost: item 0 picks test mode and
 * item 1 picks real mode.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;

class HostChoiceListener implements android.content.DialogInterface.OnClickListener {
	final IntroFragment intro;
	
	HostChoiceListener(IntroFragment intro) {
		this.intro = intro;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				ServerConfig.setMode(ConnectMode.TEST);
				break;
			
			case 1:
				ServerConfig.setMode(ConnectMode.REAL);
				break;
		}

		// checkDeviceSafety returns true when it has shown an alert; that alert's listener then
		// takes over, so security setup runs only when no alert appeared.
		if (!intro.checkDeviceSafety()) {
			intro.initSecurity();
		}
	}
}
