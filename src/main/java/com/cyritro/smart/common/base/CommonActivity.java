package com.cyritro.smart.common.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

/** Base of the app's activities: itself as context and activity, and its log tag. */
public class CommonActivity extends FragmentActivity {
	public final Context context = this;
	public final Activity activity = this;
	/**
	 * getClass() gives the runtime subclass, so each activity logs under its own simple name and
	 * not under "CommonActivity".
	 */
	public final String TAG = getClass().getSimpleName();
}
