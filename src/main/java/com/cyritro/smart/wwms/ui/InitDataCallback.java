/*
 * Handles the reply to IntroFragment.requestInitData: on result code "0000" it parses the body
 * into intro.versionInfo, tells the main activity that loading has started and runs the app
 * version check.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.ResponseHandler;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 초기화 데이터의 응답을 처리한다.
 */
class InitDataCallback extends ResponseHandler {
	final IntroFragment intro;
	
	InitDataCallback(IntroFragment intro, BaseActivity activity) {
		super(activity);
		this.intro = intro;
	}
	
	@Override
	public void handleResult(String pageId, String resultCode, int actionID, String desc, JSONObject response) {
		try {
			LogUtil.debug(intro.logTag, "onReceive, pageId:" + pageId + ", returnCd:" + resultCode + ",actionCd:" + actionID
					+ ", returnUrl:" + desc + ", response:"
					+ ((response == null) ? "" : response.toString(2)));
			
			// Any other result code returns here silently, with no alert and no further step.
			if (!"0000".equals(resultCode)) {
				return;
			}
			
			// 설정 데이터를 파싱한다.
			intro.versionInfo = AppConfig.fromJson(response);
			
			// versionInfo has to be set before checkAppVersion runs, because that method reads its
			// version fields.
			intro.mainActivity.onIntroLoadStarted();
			
			intro.checkAppVersion();
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors show alert T004 and any other exception shows T999; both alerts close
			// the app when dismissed.
			intro.showAlert("T004",
					intro.activity
							.getString(R.string.alert_res_parsing_error_msg));
		} catch (Exception e) {
			e.printStackTrace();
			intro.showAlert("T999", intro.activity
					.getString(R.string.alert_unknown_error_msg));
		}
	}
}
