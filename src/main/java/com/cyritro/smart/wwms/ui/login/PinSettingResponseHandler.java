/*
 * Handles the server reply to PINSetting.submitPin. On "0000", action 1007 opens returnUrl with
 * the response, and any other action goes to finishAfterAction. Any other result clears the
 * password and restarts at the first keypad.
 */
package com.cyritro.smart.wwms.ui.login;

import com.cyritro.smart.wwms.common.network.ResponseHandler;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

class PinSettingResponseHandler extends ResponseHandler {
	final PINSetting setting;

	PinSettingResponseHandler(PINSetting setting, BaseActivity activity) {
		super(activity);
		this.setting = setting;
	}

	@Override
	public void handleResult(String serviceCode, String resultCode,
			int actionCode, String returnUrl, JSONObject response) {
		try {
			// toString(2) may throw JSONException. It is logged below, and no navigation follows.
			LogUtil.debug(PINSetting.logTag, "onReceive" + ", pageId:" + serviceCode
					+ ", returnCd:" + resultCode + ",actionCd:" + actionCode
					+ ", returnUrl:" + returnUrl + ", response:"
					+ (response == null ? "" : response.toString(2)));

			if ("0000".equals(resultCode)) {
				// 로그인 성공인 경우
				// 다음 목적지로
				if (actionCode == 1007) {
					setting.openUrlWithJsonQuery(returnUrl, response);
				} else {
					setting.finishAfterAction(actionCode,returnUrl);
				}

			} else {
				// 로그인 실패인 경우
				setting.clearPassword();
				// 101 restarts at the first entry, so both the PIN and its confirmation are typed
				// again.
				setting.startTransKey(101);
			}
		} catch (JSONException e) {
			LogUtil.error(PINSetting.logTag, e.getMessage(), e);
		}
	}
}
