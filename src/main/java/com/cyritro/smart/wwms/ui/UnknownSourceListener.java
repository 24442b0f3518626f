/*
 * Handles the unknown-sources warning from checkDeviceSafety: the positive button opens security
 * settings and closes the app, and any other button stores the don't-show flag and continues with
 * initSecurity.
 */
package com.cyritro.smart.wwms.ui;

import android.content.DialogInterface;

import com.cyritro.smart.common.util.DeviceUtil;
import com.cyritro.smart.common.dialog.DialogCallback;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

class UnknownSourceListener implements DialogCallback {
	final IntroFragment intro;

	UnknownSourceListener(IntroFragment intro) {
		this.intro = intro;
	}

	@Override
	public void onButtonClick(int buttonId) {
		if (buttonId == DialogInterface.BUTTON_POSITIVE) {
			DeviceUtil.openSecuritySettings(intro.context);
			
			// 앱 종료
			intro.activity.finishApp();
		} else {
			// 보안경고 표시 제외
			ConfigPrefs.setUnknownSourceCheckNotShow(
					intro.context, true);
			intro.initSecurity();
		}
	}
}
