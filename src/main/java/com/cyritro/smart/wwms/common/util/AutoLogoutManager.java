/*
 * Runs an idle countdown that first broadcasts a warning and later logs the user out. startTimer
 * replaces any running Timer with a new one that schedules two tasks. Each task posts a message
 * code to LogoutHandler, which calls sendLogoutBroadcast for 1 and forceLogout for 0 on the
 * handler's thread. Callers restart the countdown by calling startTimer again and stop it with
 * cancelTimer.
 */
package com.cyritro.smart.wwms.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLogoutManager {
	private Context context;

	private Timer timer;

	private Handler handler;

	private static AutoLogoutManager instance;

	/**
	 * The handler binds to the looper of the thread that constructs it, so the first getInstance
	 * call decides which thread runs the logout work.
	 */
	private AutoLogoutManager(Context context) {
		this.context = context;
		handler = new LogoutHandler(this);
	}

	public static AutoLogoutManager getInstance(Context context) {
		synchronized (AutoLogoutManager.class) {
			if (instance == null)
				instance = new AutoLogoutManager(context);
		}
		return instance;
	}

	/** 경고 방송까지의 유휴 시간(9분) */
	static final long WARNING_DELAY = 9 * 60 * 1000L;

	/** 자동 로그아웃까지의 유휴 시간(10분) */
	static final long LOGOUT_DELAY = 10 * 60 * 1000L;

	/**
	 * 유휴 타이머를 (다시) 시작한다. 경고 방송 후 로그아웃한다.
	 */
	public void startTimer() {
		startTimer(WARNING_DELAY, LOGOUT_DELAY);
	}

	final void startTimer(long warningDelay, long logoutDelay) {
		// Cancelling first keeps at most one countdown alive, so a restart drops the pending
		// warning and logout tasks of the old Timer.
		cancelTimer();
		timer = new Timer();
		// Code 1 means the warning and code 0 the logout; LogoutHandler maps them back to methods
		// here.
		timer.schedule(message(1), warningDelay);
		timer.schedule(message(0), logoutDelay);
	}

	private TimerTask message(final int what) {
		return new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(what);
			}
		};
	}

	public void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The session is cleared before MainActivity starts with extra_session_timeout set. NEW_TASK
	 * allows starting from a non-Activity context, and CLEAR_TOP with SINGLE_TOP reuses an
	 * existing MainActivity and drops the screens above it.
	 */
	final void forceLogout() {
		try {
			SessionManager.setLoggedIn(context, false);
			SessionManager.clearSession();
			
			Intent gotoMainActivity = new Intent(context, MainActivity.class);
			gotoMainActivity.putExtra("extra_session_timeout", true);
			gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(gotoMainActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void sendLogoutBroadcast() {
		Intent i = new Intent("action_auto_logout_info");
		// Only receivers holding the named permission get this broadcast.
		context.sendBroadcast(i, "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
	}

}
