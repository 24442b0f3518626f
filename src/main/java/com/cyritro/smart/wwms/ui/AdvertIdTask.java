/*
 * Looks up the device advertising ID on a background thread. It sends the ID to
 * MainActivity.runJavascriptOnUiThread as a JSON string under the key "advertId", with the first
 * argument given to execute as the target.
 */
package com.cyritro.smart.wwms.ui;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertIdTask extends AsyncTask<String, Void, Void> {
    final MainActivity activity;

    public AdvertIdTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Stays null when the lookup throws one of the caught Play services, state or I/O
        // exceptions. The ad.getId() call below then throws a NullPointerException, which is
        // caught, so no result reaches the page.
        AdvertisingIdClient.Info ad = null;
        try {
            ad = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        // WebView에 ADID전달
        try {
            json.put("advertId", ad.getId());
            // Hands the work to the activity's UI-thread helper because doInBackground runs on a
            // worker thread.
            activity.runJavascriptOnUiThread(params[0], json.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
