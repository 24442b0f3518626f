/*
 * Stand-in for com.melnorel.deviceauth.woorimembers.SystemPropertiesProxy, the device-auth SDK's
 * reader of Android system properties: android.os.SystemProperties.get(key, def) by reflection.
 * Never null: def when the property cannot be read.
 */
package com.melnorel.deviceauth.woorimembers;

import android.content.Context;

public class SystemPropertiesProxy {
	public static String get(Context context, String key, String def) {
		try {
			Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
			String value = (String) properties.getMethod("get", String.class, String.class).invoke(null, key, def);
			return value == null ? def : value;
		} catch (Exception e) {
			return def;
		}
	}
}
