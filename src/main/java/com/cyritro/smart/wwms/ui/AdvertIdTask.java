package com.cyritro.smart.wwms.ui;

import android.os.AsyncTask;

import com.google.android.gms.a.a.a;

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
        com.google.android.gms.a.a.b ad = null;
        try {
            ad = a.a(activity.getApplicationContext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.b e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.a e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        // WebView에 ADID전달
        try {
            json.put("advertId", ad.a());
            activity.runJavascriptOnUiThread(params[0], json.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
