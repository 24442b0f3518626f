/*
 * Handles the server reply to a PINLogin submission. On "0000", a PIN_FAIL_CNT of "5" saves
 * RETURN_URL and shows a lock dialog. Any other count ends the login: the response goes back to
 * the caller through loginCallback, or the handler routes by action code. Any non-"0000" result
 * clears the password and reopens the keypad.
 */
package com.cyritro.smart.wwms.ui.login;

import android.content.Intent;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.ResponseHandler;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

class PinLoginResponseHandler extends ResponseHandler {
	final PINLogin login;
	
	PinLoginResponseHandler(PINLogin login, BaseActivity activity) {
		super(activity);
		this.login = login;
	}

	@Override
	public void handleResult(String serviceCode, String resultCode, int actionCode, String returnUrl,
			JSONObject response) {
		try {
			// A JSONException from toString(2) goes to the catch, and the reply is then dropped.
			LogUtil.debug(PINLogin.TAG, "onReceive" +
					", pageId:" + serviceCode +
					", returnCd:" + resultCode +
					",actionCd:" + actionCode +
					", returnUrl:" + returnUrl +
					", response:" + (response == null ? "" : response.toString(2)));

			if ("0000".equals(resultCode)) {
				String title = login.getResources().getString(
						R.string.alert_title_info);
				String resetButtonText = login.getResources().getString(
						R.string.pin_title_info);
				// A missing PIN_FAIL_CNT throws here and is only logged.
				String failCount = response.getString("PIN_FAIL_CNT");

				// A numeric 5 is coerced to "5" by getString and also locks.
				if (failCount != null && "5".equals(failCount)) {
					String message = response.getString("RETURN_MSG");
					// Kept on the activity for PinLoginLockDialogCallback's button 2.
					login.lockReturnUrl = response.getString("RETURN_URL");

					new AlertDialogHelper(login.context).showWithButtons(title,
							message, 2, resetButtonText,
							new PinLoginLockDialogCallback(this) );
				} else {
					// When the caller supplied a callback name, result 2000 returns it with the
					// response text and the screen closes.
					if(login.loginCallback != null && !login.loginCallback.equals("")) {
						Intent data = new Intent();
						data.putExtra("funcName", login.loginCallback);
						data.putExtra("data", response.toString());
						login.setResult(2000, data);
						login.finish();
					} else {
						// 1007 opens returnUrl with the response. Any other code goes to
						// handleLoginResult.
						if (actionCode == 1007) {
							login.openUrlWithJsonQuery(returnUrl, response);
						} else {
							login.handleLoginResult(actionCode, returnUrl);
						}
					}
				}

			} else {
				// 로그인 실패인 경우
				login.clearPassword();
				// This runs for every result code except "0000".
				login.startTransKey();
			}
		} catch (JSONException e) {
			LogUtil.error(PINLogin.TAG, e.getMessage(), e);
		}
	}
}
