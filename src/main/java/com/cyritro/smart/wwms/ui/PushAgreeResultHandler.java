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

    @Override public void handleResult(String reqPageId, String resultCode, int pollingCount, String movePageId, JSONObject jsonObject) {
        try {
            LogUtil.debug(activity.TAG, "onReceive, pageId:" + reqPageId + ", returnCd:" + resultCode + ",actionCd:"
                    + pollingCount + ", returnUrl:" + movePageId + ", response:" + (jsonObject == null ? "" : jsonObject.toString(2)));

            if (!"0000".equals(resultCode)) {
                ConfigPrefs.setPushKeyAgree(activity.context, "9");
            }

            activity.finish();

        } catch (JSONException e) {
            LogUtil.error(activity.TAG, e.getMessage(), e);
        }

    }
}
