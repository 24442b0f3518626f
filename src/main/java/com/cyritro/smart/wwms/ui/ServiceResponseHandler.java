/*
 * Handles the server reply for MainActivity. It logs the service id, codes, return URL and the
 * response pretty-printed with a two-space indent. It then stores "9" as the push agreement
 * preference whenever returnCd is anything but "0000", null included.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.common.network.ResponseHandler;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceResponseHandler extends ResponseHandler {

        final MainActivity activity;

        ServiceResponseHandler(MainActivity activity, BaseActivity baseActivity) {
            super(baseActivity);
            this.activity = activity;
        }

        @Override
        public void handleResult(String serviceId, String returnCd, int actionCd, String returnUrl, JSONObject responseObj) {
            try {
                LogUtil.debug(activity.TAG,
                        "onReceive, pageId:" + serviceId + ", returnCd:" + returnCd +
                        ",actionCd:" + actionCd + ", returnUrl:" + returnUrl +
                        ", response:" + (responseObj == null ? "" : responseObj.toString(2)));
                if (!"0000".equals(returnCd)) {
                    ConfigPrefs.setPushKeyAgree(activity.context, "9");
                }
            } catch (JSONException e) {
                // toString(2) can throw before the returnCd check because both sit in one try
                // block. In that case the preference is left unchanged and the error is logged.
                LogUtil.error(activity.TAG, e.getMessage(), e);
            }
        }
    }
