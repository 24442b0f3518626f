/*
 * Captures the Play Store install referrer broadcast, URL-decodes it, stores it in a private
 * SharedPreferences file, and then forwards the same intent to QuatavoIntentService. The static
 * getters parse the stored string as a URL query string so callers can read single parameters such
 * as the nickname and the recommend path. The referrer is written with commit before the service
 * starts, so the service sees the new value.
 */
package kr.co.quatavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "QuatavoSDK";

    private static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    private static final String PREFS_NAME = "QuatavoReferrer";
    private static final String PARAM_RAW_REFERRER = "raw_referrer";
    private static final String PARAM_NICKNAME = "cs_nickname";
    private static final String PARAM_RECOMMEND_PATH = "cs_recommend_path";
    private static final String EXTRA_REFERRER = "referrer";

    private static final String ENCODING = "UTF-8";

    public static String getRecommendNickname(Context context) {
        return getValueFromReferrer(context, PARAM_NICKNAME);
    }

    public static String getRecommendPath(Context context) {
        return getValueFromReferrer(context, PARAM_RECOMMEND_PATH);
    }

    public static String getReferrer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns an empty string when no referrer has been stored yet.
        return prefs.getString(PARAM_RAW_REFERRER, "");
    }

    private static String getValueFromReferrer(Context context, String key) {
        String value = "";
        try {
            String referrer = getReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                // Prefixing a dummy host and '?' lets the stored referrer be parsed as a query
                // string. For example, "cs_nickname=abc&cs_recommend_path=x" yields "abc" for
                // cs_nickname. A key that is not present makes getValue return null rather than
                // "".
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("localhost?" + referrer);
                value = sanitizer.getValue(key);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error:" + e.getMessage());
        }
        return value;
    }

    public static void setReferrer(Context context, String referrer) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PARAM_RAW_REFERRER, referrer);
            // commit writes synchronously, so the value is saved before onReceive starts the
            // service that reads it.
            editor.commit();
        } catch (Exception e) {
            Log.e(LOG_TAG, "error:" + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the install referrer action is handled. Any other broadcast returns without
            // storing anything.
            if (intent == null || !intent.getAction().equals(INSTALL_REFERRER_ACTION)) {
                return;
            }
            String rawReferrer = intent.getStringExtra(EXTRA_REFERRER);
            if (rawReferrer != null) {
                // The referrer extra arrives URL-encoded. For example, "a%3D1%26b%3D2" decodes to
                // "a=1&b=2", which is the form getValueFromReferrer parses.
                String referrer = URLDecoder.decode(rawReferrer, ENCODING);
                setReferrer(context, referrer);
                Log.i(LOG_TAG, String.format("ReferrerReceiver: raw referrer=%s, referrer=%s", rawReferrer, referrer));

                // Reusing the incoming intent keeps its action and extras, while setClass
                // redirects it explicitly to QuatavoIntentService.
                intent.setClass(context, QuatavoIntentService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error=" + e.getMessage());
        }
    }
}
