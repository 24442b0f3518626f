/*
 * Shows toasts through one reused Toast on the main thread and spaces them by
 * MIN_INTERVAL_BETWEEN_MESSAGE. showToast stores the context and posts a ToastRunnable through a
 * main-looper Handler. The delay is whatever part of the interval has not passed since the last
 * shown toast. showToastNow then updates and shows the shared Toast and records the time.
 */
package com.cyritro.smart.wwms.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static final String TAG = ToastUtil.class.getSimpleName();

	private static Context context;

	private static Toast toast = null;
	private static Handler handler = null;

	// time of the last call to show()
	private static long lastShownTime = 0;

	private ToastUtil() {
		/* nothing to do */
	}

	public static void showToast(Context context, int resId) {
		ToastUtil.context = context;
		postToast(context.getText(resId), Toast.LENGTH_SHORT);
	}

	private static synchronized void postToast(CharSequence text, int duration) {
		// lastShownTime changes only when a toast is actually shown, so two calls made before the
		// first one shows both get the same delay.
		long timeSinceLastCall = System.currentTimeMillis() - lastShownTime;
		if(handler == null) {
			try {
				handler = new Handler(Looper.getMainLooper());
			} catch (Exception e) {
				LogUtil.info(TAG, e.toString());
			}
		}
		if(handler != null)
			handler.postDelayed(new ToastRunnable(text, duration), Math.max(0, MIN_INTERVAL_BETWEEN_MESSAGE - timeSinceLastCall));
	}

	// Minimum interval between messages: 300ms.
	private static final int MIN_INTERVAL_BETWEEN_MESSAGE = 300;

	static synchronized void showToastNow(CharSequence text, int duration) {
		// The Toast is made once, with the context stored at that time. Later calls only replace
		// its text and duration before showing it again.
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		lastShownTime = System.currentTimeMillis();
		toast.show();
	}
}
