/*
 * Ends the app after the rooted-device alert by finishing the activity and then asking the system
 * to kill the app's background processes by package name.
 */
package com.cyritro.smart.wwms.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.cyritro.smart.common.dialog.DialogCallback;

class KillAppListener implements DialogCallback {
	final IntroFragment intro;

	KillAppListener(IntroFragment intro) {
		this.intro = intro;
	}

	@Override
	public void onButtonClick(int which) {
		intro.activity.finishApp();

		// 백그라운드 프로세스까지 종료한다.
		ActivityManager activityManager = (ActivityManager) intro.activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission.
		activityManager.killBackgroundProcesses(intro.activity.getPackageName());
	}
}
