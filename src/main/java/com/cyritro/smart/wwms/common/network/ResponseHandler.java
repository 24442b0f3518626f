/*
 * Interprets each completed request and either passes the server data to the subclass's
 * handleResult or shows an error alert whose button action is run by ErrorActionCallback. Three
 * cases are told apart: a transaction error block under _tran_res_data, a common header whose
 * H_RETURN_CD of 0000 means success, and a transport failure with no JSON but a T-prefixed error
 * code. For two login transactions, success must also pass a root check. Subclasses implement only
 * handleResult, which gets successful results and, after the alert, errors whose action is 1000 or
 * unlisted.
 */
package com.cyritro.smart.wwms.common.network;

import android.os.Handler;

import com.telsarix.a3030.a3030;
import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestResult;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler implements RequestCallback {

	/**
	 * Hosts the alerts and performs the navigation actions; package-visible so ErrorActionCallback
	 * can call it.
	 */
	BaseActivity activity;

	public ResponseHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestComplete(String tranCode, RequestResult result) {

		JSONObject jsonData = result.getJsonData();
		String errorCode = result.getErrorCode();

		try {
			if (jsonData != null) {
				// A transaction error block takes precedence over the common header. Only its
				// first element is read, and a missing key throws JSONException, which is reported
				// below as a T004 parse error.
				if (jsonData.has("_tran_res_data")) {
					JSONObject responseData = jsonData.getJSONArray(
							"_tran_res_data").getJSONObject(0);
					String tranErrorCode = responseData.getString("_error_cd");
					int tranActionCode = responseData.getInt("_error_action");
					String tranErrorMessage = responseData
							.getString("_error_msg");

					// flowData and body are null here, so an action of 1000 hands handleResult no
					// data.
					showError(tranCode, tranErrorCode, tranErrorMessage,
							tranActionCode, null, null);

					// For these three codes the app is also finished three seconds later,
					// whichever button is pressed; the Handler posts to the calling thread's
					// looper.
					if ("CG0001".equals(tranErrorCode)
							|| "CG0003".equals(tranErrorCode)
							|| "CG0004".equals(tranErrorCode)) {
						Handler handler = new Handler();
						handler.postDelayed(new FinishAppRunnable(this),
								3 * 1000);
					}

				} else {
					// H_RETURN_CD is required because getString throws if it is absent. The action
					// code, return URL and _RES_DATA are optional and default to 0, an empty
					// string and null.
					String commTranCode = jsonData.getString("H_RETURN_CD");
					int commActionCode = jsonData.optInt("H_ACTION_CD");
					String commFlowData = jsonData.optString("H_RETURN_URL");
					JSONObject resultData = jsonData.optJSONObject("_RES_DATA");

					if ("0000".equals(commTranCode)) {
						// Only the two secured login codes run the check, and others get 0. A
						// nonzero result is shown with action 9999, so the alert's button finishes
						// the app instead of calling handleResult.
						int isRooting = runSecurityCheck(tranCode);

						// 0 means the device passed the root check
						if (isRooting != 0)
							showError(
									tranCode,
									"100",
									String.format(
											activity.getString(R.string.root_check_msg,
													isRooting)), 9999, "", null);
						else
							handleResult(tranCode, commTranCode,
									commActionCode, commFlowData, resultData);
						
					} else {
						// A failed header shows H_RETURN_MSG, which must be present, and keeps the
						// flow data and body so that action 1000 can still pass them to
						// handleResult.
						showError(tranCode, commTranCode,
								jsonData.getString("H_RETURN_MSG"),
								commActionCode, commFlowData, resultData);
					}
				}
			} else if (errorCode != null) {
				// Codes not listed leave the message empty, so the alert shows only the bracketed
				// code and a blank line.
				String errorMessage = "";

				if (errorCode.equals("T005"))
					errorMessage = activity
							.getString(R.string.alert_unusable_internet_msg);
				else if (errorCode.equals("T002"))
					errorMessage = activity
							.getString(R.string.alert_network_timeout_msg);
				else if (errorCode.equals("T003"))
					errorMessage = activity
							.getString(R.string.alert_page_not_found_msg);
				else if (errorCode.equals("T004"))
					errorMessage = activity
							.getString(R.string.alert_res_parsing_error_msg);
				else if (errorCode.equals("T006"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T999"))
					errorMessage = activity
							.getString(R.string.alert_unknown_error_msg);
				else if (errorCode.equals("T007"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T008"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T009"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T010"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T011"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T012"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T013"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T014"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T015"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T016"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T017"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T018"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T019"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);
				else if (errorCode.equals("T020"))
					errorMessage = activity
							.getString(R.string.alert_etc_io_error_msg);

				// On the main screen a transport failure finishes the app (9999); elsewhere the
				// alert leads to handleResult with the T code (1000).
				if (activity instanceof MainActivity) {
					showError(tranCode, errorCode, errorMessage, 9999, null,
							null);
				} else {
					showError(tranCode, errorCode, errorMessage, 1000, null,
							null);
				}
			}
		} catch (JSONException e) {
			// Parse failures become a T004 alert and any other exception a T999 alert, both with
			// action 1000, so handleResult is still called after the button press.
			e.printStackTrace();
			showError(tranCode, "T004",
					activity.getString(R.string.alert_res_parsing_error_msg),
					1000, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			showError(tranCode, "T999",
					activity.getString(R.string.alert_unknown_error_msg), 1000,
					null, null);
		}
	}

	/**
	 * Names the transactions whose success must pass the root check.
	 */
	private boolean isSecuredTransaction(String tranCode) {
		if ("BRLGN0007".equals(tranCode) || "BRLGN0008".equals(tranCode))
			return true;

		return false;
	}

	/**
	 * Returns the root check's code for secured transactions and 0 for all others, and the caller
	 * treats 0 as passed.
	 */
	private int runSecurityCheck(String tranCode) {

		if (isSecuredTransaction(tranCode)) {
			com.telsarix.a3030.CheckOptionsBuilder builder = new com.telsarix.a3030.CheckOptionsBuilder();
			builder.setRootCheck(true);

			com.telsarix.a3030.CheckOptions options = builder.build();
			String s = "TELSARIX_LICENSE_KEY";

			int rc = a3030.check(activity, s, options);
			return rc;

		} else {
			return 0;
		}
	}

	/**
	 * Puts a nonempty error code in brackets on its own line; for example, T002 with a timeout
	 * text gives "[T002]" followed by the text on the next line. The alert's click goes to an
	 * ErrorActionCallback carrying the action, flow data and body.
	 */
	private void showError(String tranCode, String errorCode,
			String errorMessage, int actionCode, String flowData,
			JSONObject body) {

		String fullMessage = errorMessage;

		if (errorCode != null && errorCode.length() > 0)
			fullMessage = "[" + errorCode + "]\n" + errorMessage;

		AlertDialogHelper helper = new AlertDialogHelper(activity);
		helper.show("AAAAA", fullMessage, 1,
				new ErrorActionCallback(this, actionCode, tranCode, errorCode,
						flowData, body));
	}

	/**
	 * Called for 0000 results directly, and for errors once the alert's action is 1000 or an
	 * unlisted code.
	 */
	public abstract void handleResult(String tranCode, String errorCode,
			int actionCode, String flowData, JSONObject body);
}
