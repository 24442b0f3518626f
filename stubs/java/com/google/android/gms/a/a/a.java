// Stand-in for Play services' AdvertisingIdClient (obfuscated com.google.android.gms.a.a.a; Play services is
// served by no registry here). a(ctx) = getAdvertisingIdInfo: with the Play services app on the device it
// gives the device's one advertising id, made once and kept; without it, it throws common.a
// (GooglePlayServicesNotAvailableException), as the real client does.
package com.google.android.gms.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.UUID;

public class a {

	public static b a(Context context) throws IOException, com.google.android.gms.common.a, com.google.android.gms.common.b {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new com.google.android.gms.common.a();
		}
		SharedPreferences prefs = context.getSharedPreferences("gms_advertising_id", 0);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new b(id, false);
	}
}
