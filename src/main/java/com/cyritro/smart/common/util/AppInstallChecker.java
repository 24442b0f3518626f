/*
 * Gathers static helpers about installed packages, this app's version and ids, and the device:
 * screen size, ANDROID_ID and a JSON summary. getDeviceInfoJson combines getDeviceId and
 * getVersionName, and getInstalledFlag reads AppConfig's singleton.
 */
package com.cyritro.smart.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Installed apps, this app's identity and the device it runs on. */
public final class AppInstallChecker {

	private AppInstallChecker() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		return CommonUtil.isAppInstalled(context, packageName);
	}

	/** Starts the package's launcher activity when it is installed, otherwise opens marketUrl. */
	public static void openAppOrMarket(Context context, String packageName, String marketUrl) {
		Intent intent;
		// An installed package is launched through an implicit MAIN/LAUNCHER intent limited to
		// that package; otherwise marketUrl opens with ACTION_VIEW.
		if (isInstalled(context, packageName)) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(packageName);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		}
		// FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity context, which the platform
		// requires for startActivity from such a context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The app's versionName, "" when the package cannot be read. */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks the package manager for the basic package info only; a missing package
			// gives "" instead of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app id the server knows this app by (AppConfig.fromJson forces the same one). */
	public static String getAppId(Context context) {
		// The context is ignored, and the id is the same constant on every call.
		return "WWMS";
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID is read from the secure settings through the content resolver.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** "T" when AppConfig says the required app is installed, else "F". */
	public static String getInstalledFlag(Context context) {
		return AppConfig.getInstance().isInstalled() ? "T" : "F";
	}

	/** The device's unique information as JSON text. */
	public static String getDeviceInfoJson(Context context) {
		JSONObject json = new JSONObject();
		try {
			// A failed put is logged, and the JSON built so far is still returned, so some keys
			// may be missing from the result.
			json.put("deviceId", getDeviceId(context));
			json.put("osType", "ADR");
			json.put("osModel", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("appVersion", getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static boolean isTablet(Context context) {
		// Masking keeps only the size bits of screenLayout; SCREENLAYOUT_SIZE_LARGE and XLARGE
		// pass, while SMALL, NORMAL and UNDEFINED do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
