/*
 * Handles the server reply to a push-agreement request for PushAgreeActivity: it logs the reply,
 * stores "9" as the push-agree value when the result is not "0000", and then closes the activity.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.common.network.ResponseHandler;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PushAgreeResultHandler extends ResponseHandler {

    final PushAgreeActivity activity;

    PushAgreeResultHandler(PushAgreeActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override public void handleResult(String serviceCode, String resultCode, int actionCode, String returnUrl, JSONObject response) {
        try {
            // toString(2) can throw JSONException, the only exception caught here, and then the
            // activity is neither updated nor finished.
            LogUtil.debug(activity.TAG, "onReceive, pageId:" + serviceCode + ", returnCd:" + resultCode + ",actionCd:"
                    + actionCode + ", returnUrl:" + returnUrl + ", response:" + (response == null ? "" : response.toString(2)));

            // Only "0000" counts as success; null or any other code, for example "9999", stores
            // "9".
            if (!"0000".equals(resultCode)) {
                ConfigPrefs.setPushKeyAgree(activity.context, "9");
            }

            activity.finish();

        } catch (JSONException e) {
            LogUtil.error(activity.TAG, e.getMessage(), e);
        }

    }
}
