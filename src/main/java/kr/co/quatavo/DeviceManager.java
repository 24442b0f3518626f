/*
 * Reads two device identifiers for the SDK and returns an empty string instead of throwing when a
 * read fails.
 */
package kr.co.quatavo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

class DeviceManager {
    private static final String LOG_TAG = "QuatavoSDK";

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Settings.Secure.getString can return null when no value exists, and that null is
            // passed through to the caller unchanged.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error:" + e.getMessage());
        }
        return androidId;
    }

    public static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            Log.e(LOG_TAG, "error:" + e.getMessage());
        }
        return serial;
    }
}
