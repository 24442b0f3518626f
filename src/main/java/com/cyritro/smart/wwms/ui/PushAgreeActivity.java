/*
 * Push notification consent screen. On creation it stores the date the screen was shown, marks it
 * as shown and presets consent to "Y" in both preferences and the pushAgree field, with the
 * checkbox checked to match. Checkbox and button listeners are given this activity, and back press
 * is swallowed, so the screen is left only through those listeners. sendAgreement posts pushAgree
 * with the registration id and an install flag to the push token URL and hands the response to
 * PushAgreeResultHandler.
 */
package com.cyritro.smart.wwms.ui;

import android.os.Bundle;
import android.widget.CheckBox;

import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.common.helper.DateFormatter;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <푸시 알림 수신 동의 화면 클래스>
 * 
 * <설명>
 * 푸시 알림 수신 동의 화면
 */
public class PushAgreeActivity extends BaseActivity{	
	
	/**
	 * Consent value sent by sendAgreement; starts as "Y" and is package-private, so the listener
	 * classes in this package can reach it.
	 */
	String pushAgree;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushagree);      

        ConfigPrefs.setKeyPushAgreeDate(context, DateFormatter.format(""));
        ConfigPrefs.setHasShownDayPushAgree(context, true);
        
		CheckBox cb = (CheckBox)findViewById(R.id.cb_coach_mark_not_show);
		cb.setChecked(true);
		
		// The stored preference and the field are both set to "Y" so they agree with the checked
		// box from the start.
		ConfigPrefs.setPushKeyAgree(context, "Y");
		pushAgree = "Y";

		cb.setOnCheckedChangeListener(new PushAgreeCheckedListener(this));

		
		findViewById(R.id.iv_popup_close).setOnClickListener(new PushAgreeRejectClickListener(this));
		findViewById(R.id.btn_towclose).setOnClickListener(new PushAgreeRejectClickListener(this));
		findViewById(R.id.btn_towconfirm).setOnClickListener(new PushAgreeConfirmClickListener(this));
		
    }	

    
	/**
	 * Not calling super keeps the back press from finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		// 뒤로가기 버튼 이벤트를 막는다.
	}


	
	/**
	 * 푸시 동의내역을 서버로 전송한다.
	 */
	public void sendAgreement(){
		JSONObject bodyJson = new JSONObject();
		
		// A failed put is only logged; the request is still sent with whatever fields were added.
		try {
			bodyJson.put("PUSH_AGREE", pushAgree);
			bodyJson.put("", ConfigPrefs.getGcmRegistrationId(context));
			bodyJson.put("", AppInstallChecker.getInstalledFlag(context));
		} catch (JSONException e) {
			LogUtil.error(TAG, e.getMessage(), e);
		}
		
		TransactionRequester requester = new TransactionRequester(context);

		// The request runs through TransactionRequester, and its result goes to a
		// PushAgreeResultHandler holding this activity.
		requester.request(ServerConfig.pushTokenInsertUrl, "", "", bodyJson, new PushAgreeResultHandler(this,this));
	}

}
