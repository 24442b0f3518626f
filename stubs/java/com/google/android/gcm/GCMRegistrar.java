// Stand-in for the old GCM client library's GCMRegistrar (gcm.jar, served by no registry).
// Registering hands the device's id to the app's <package>.GCMIntentService as a REGISTRATION intent,
// as GCM does; the id is made once per device and kept.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * checkDevice and checkManifest are empty here, while GCM's throw on an unsupported device or an
 * incomplete manifest; register ignores senderIds and makes the id locally.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences device = context.getSharedPreferences("gcm_device", 0);
		String id = device.getString("id", null);
		if (id == null) {
			id = "APA91b-" + UUID.randomUUID();
			device.edit().putString("id", id).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", id);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString("regId", registrationId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", 0);
	}
}
