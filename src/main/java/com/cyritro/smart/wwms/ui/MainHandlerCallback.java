/*
 * Dispatches MainActivity messages: 100 opens the app guide, 200 opens the push agreement screen,
 * 103 switches to home, and 300 shows the personalization popup and then the agreement screen when
 * it is needed.
 */
package com.cyritro.smart.wwms.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class MainHandlerCallback implements Handler.Callback {
	final MainActivity mainActivity;
	
	MainHandlerCallback(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 가이드 화면이 필요한 경우
		case 100:
			mainActivity.startActivity(new Intent(mainActivity.context,
					AppGuide.class));
			break;

		// 푸시 동의화면 출력
		case 200:
			mainActivity.startActivity(new Intent(mainActivity.context,
					PushAgreeActivity.class));
			break;

		case 103:
			new MainFragmentRunnable(mainActivity).run();
			break;
		case 300:
			mainActivity.showPersonalizationPopup();

			if (mainActivity.needsAgreement()) {
				mainActivity.startActivity(new Intent(mainActivity.context,
						PushAgreeActivity.class));
			}
		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback too.
		return false;
	}
}
