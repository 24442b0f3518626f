/*
 * Runs the follow-up for an error alert once its button is pressed, choosing by the attached
 * action code among these steps: pass the data to the owner's handleResult, log out, open a URL,
 * go home, open certificate login, finish the app, or do nothing.
 */
package com.cyritro.smart.wwms.common.network;

import com.cyritro.smart.common.dialog.DialogCallback;
import com.cyritro.smart.wwms.common.config.ServerConfig;

import org.json.JSONObject;

class ErrorActionCallback implements DialogCallback {

	final ResponseHandler owner;
	
	private final int action;
	private final JSONObject data;
	private final String tranCode;
	/**
	 * Holds the flow data that showError passed, not the alert text; case 1005 appends it to the
	 * base URL.
	 */
	private final String errorMessage;
	private final String errorCode;

	ErrorActionCallback(ResponseHandler owner, int actionCode, String tranCode,
			String errorCode, String errorMessage, JSONObject body) {
		
		this.owner = owner;
		this.action = actionCode;
		this.tranCode = tranCode;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.data = body;
	}

	@Override
	public void onButtonClick(int which) {

		switch (action) {
		case 1000:
			owner.handleResult(tranCode, errorCode, action, errorMessage, data);
			break;

		case 1002:
			owner.activity.logout();
			break;

		case 1005:
			owner.activity.openUrl(ServerConfig.baseUrl + errorMessage);
			break;

		case 1004:
			owner.activity.goHome();
			break;

		case 1006:
			owner.activity.openCertLogin();
			break;

		case 1001:
		case 1003:
			// doNothing
			break;

		case 9999:
			owner.activity.finishApp();
			break;

		// Unlisted action codes behave like 1000, so the owner still receives the outcome through
		// handleResult.
		default:
			owner.handleResult(tranCode, errorCode, action, errorMessage, data);
		}
	}
}
