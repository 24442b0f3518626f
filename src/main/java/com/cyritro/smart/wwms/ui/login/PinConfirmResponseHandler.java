/*
 * Handles the server reply to a PINConfirm submission. A "0000" result whose PIN_FAIL_CNT is "5"
 * stores RETURN_URL and shows a two-button lock dialog. Other successes hand the response back to
 * the caller when loginCallback is set, and otherwise route by action code. Any other result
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

class PinConfirmResponseHandler extends ResponseHandler {
	final PINConfirm confirm;

	PinConfirmResponseHandler(PINConfirm confirm, BaseActivity activity) {
		super(activity);
		this.confirm = confirm;
	}

	@Override
	public void handleResult(String serviceCode, String resultCode, int actionCode, String returnUrl,
			JSONObject response) {
		try {
			// toString(2) can throw JSONException. The catch below logs it, and nothing else
			// happens for this reply.
			LogUtil.debug(PINConfirm.TAG, "onReceive" +
					", pageId:" + serviceCode +
					", returnCd:" + resultCode +
					",actionCd:" + actionCode +
					", returnUrl:" + returnUrl +
					", response:" + (response == null ? "" : response.toString(2)));

			if ("0000".equals(resultCode)) {
				String title = confirm.getResources().getString(
						R.string.alert_title_info);
				String resetButtonText = confirm.getResources().getString(
						R.string.pin_title_info);
				// getString throws when PIN_FAIL_CNT is missing, which ends handling in the catch
				// with no dialog or navigation.
				String failCount = response.getString("PIN_FAIL_CNT");

				// getString turns a numeric 5 into "5", so both forms lock. Any other count, such
				// as "4", takes the success path.
				if (failCount != null && "5".equals(failCount)) {
					String message = response.getString("RETURN_MSG");
					// Stored on the activity so PinConfirmLockDialogCallback can open it when
					// button 2 is pressed.
					confirm.lockReturnUrl = response.getString("RETURN_URL");

					new AlertDialogHelper(confirm.context).showWithButtons(title,
							message, 2, resetButtonText,
							new PinConfirmLockDialogCallback(this) );
				} else {
					// A non-empty loginCallback returns result code 2000 carrying the callback
					// name and the full response text.
					if(confirm.loginCallback != null && !confirm.loginCallback.equals("")) {
						Intent data = new Intent();
						data.putExtra("funcName", confirm.loginCallback);
						data.putExtra("data", response.toString());
						confirm.setResult(2000, data);
						confirm.finish();
					} else {
						// Action 1007 opens returnUrl with the response attached. Other codes go
						// to handleLoginResult.
						if (actionCode == 1007) {
							confirm.openUrlWithJsonQuery(returnUrl, response);
						} else {
							confirm.handleLoginResult(actionCode,
									returnUrl);
						}
					}
				}

			} else {
				// 로그인 실패인 경우
				confirm.clearPassword();
				// This runs for any code other than "0000", including null.
				confirm.startTransKey();
			}
		} catch (JSONException e) {
			LogUtil.error(PINConfirm.TAG, e.getMessage(), e);
		}
	}
}
