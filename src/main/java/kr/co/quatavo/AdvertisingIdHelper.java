/*
 * Holds the advertising ID and limit-ad-tracking flag from Google Play Services in static fields
 * that all callers share. updateAdId starts a thread that runs updateAdIdSynchronized, which
 * queries the service off the main thread and passes the result to setAdInfo. The synchronized
 * getters then read the stored values. Until a query succeeds, hasAdvertisingId returns false and
 * getAdId returns null.
 */
package kr.co.quatavo;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Caches the Google Play advertising ID and the limit-ad-tracking flag
 * obtained from Google Play Services.
 */
class AdvertisingIdHelper {
    private static final String TAG = "QuatavoSDK";

    /**
     * Becomes true after the first successful query and is never reset to false.
     */
    private static boolean hasAdvertisingId = false;
    private static String adId;
    private static boolean isLimitAdTrackingEnabled;

    private AdvertisingIdHelper() {
    }

    public static synchronized String getAdId() {
        return adId;
    }

    public static synchronized boolean hasAdvertisingId() {
        return hasAdvertisingId;
    }

    public static synchronized boolean isLimitAdTrackingEnabled() {
        return isLimitAdTrackingEnabled;
    }

    private static synchronized void setAdInfo(String newAdId, boolean newIsLimitAdTrackingEnabled) {
        // Writes only when nothing is stored yet or the ID or flag has changed, so repeated equal
        // results leave the fields untouched. If the service returns a null ID, adId stays null,
        // so every later result is written again.
        if (adId == null || !adId.equals(newAdId) || isLimitAdTrackingEnabled != newIsLimitAdTrackingEnabled) {
            adId = newAdId;
            isLimitAdTrackingEnabled = newIsLimitAdTrackingEnabled;
            hasAdvertisingId = true;
        }
    }

    /**
     * Fetches the advertising ID on a new background thread.
     * @param context The context to start the Google Play Services connection with.
     */
    public static void updateAdId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAdIdSynchronized(context);
            }
        }).start();
    }

    /**
     * Synchronously fetches the advertising ID from Google Play Services and
     * stores it. Does nothing when called on the main thread.
     * @param context The context to start the Google Play Services connection with.
     */
    public static void updateAdIdSynchronized(Context context) {
        // getAdvertisingIdInfo blocks while it connects to the service, so a call on the main
        // thread is refused. It only logs and keeps the stored values unchanged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, "cannot update advertising id from main thread!");
            return;
        }

        // Every failure, including unexpected runtime exceptions, is logged as a warning and
        // leaves the previously stored values in place.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            setAdInfo(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (IOException e) {
            Log.w(TAG, "Google Play Services not available - " + e.getMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.w(TAG, "Google Play Services not available - " + e.getMessage());
        } catch (GooglePlayServicesRepairableException e) {
            Log.w(TAG, "Google Play Services not available - " + e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Google Play Services not available - " + e.getMessage());
        }
    }

}
