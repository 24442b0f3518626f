package com.cyritro.smart.wwms.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.ui.MainActivity;

import java.util.Timer;

public class AutoLogoutManager {
	private Context context;

	private Timer timer;

	private Handler handler;

	private static AutoLogoutManager instance;

	private AutoLogoutManager(Context context) {
		this.context = context;
		// The handler binds to the looper of the thread that first calls getInstance.
		handler = new LogoutHandler(this);
	}

	/**
	 * The context from the first call is kept for every later logout action. Pass a long-lived
	 * context.
	 */
	public static AutoLogoutManager getInstance(Context context) {
		synchronized (AutoLogoutManager.class) {
			if (instance == null)
				instance = new AutoLogoutManager(context);
		}
		return instance;
	}

	/**
	 * Calling this with no timer running does nothing.
	 */
	public void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The session is cleared before MainActivity opens, so that screen starts logged out. The
	 * extra tells it why. Failures are swallowed.
	 */
	final void forceLogout() {
		try {
			SessionManager.setLoggedIn(context, false);
			SessionManager.clearSession();
			
			Intent gotoMainActivity = new Intent(context, MainActivity.class);
			gotoMainActivity.putExtra("extra_session_timeout", true);
			gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(gotoMainActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void sendLogoutBroadcast() {
		Intent i = new Intent("action_auto_logout_info");
		// Only receivers holding this permission get the notice.
		context.sendBroadcast(i, "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
	}

}
