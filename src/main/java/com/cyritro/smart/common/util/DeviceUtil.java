/*
 * Reads and opens device security settings and gives a digits-and-dots form of the app version.
 */
package com.cyritro.smart.common.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** Device settings the intro checks. */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/** Whether installing apps from unknown sources is allowed. */
	@SuppressWarnings("deprecation")
	public static boolean isUnknownSourcesAllowed(Context context) {
		// A missing setting reads as the default 0, so this then returns false.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	/** The versionName with everything but digits and dots removed. */
	public static String getVersionName(Context context) {
		// For example "1.2.3-beta" becomes "1.2.3"; an unreadable package gives "" from
		// AppInstallChecker.getVersionName, which stays "".
		return AppInstallChecker.getVersionName(context).replaceAll("[^0-9.]", "");
	}

	public static void openSecuritySettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		// NEW_TASK allows the call from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
