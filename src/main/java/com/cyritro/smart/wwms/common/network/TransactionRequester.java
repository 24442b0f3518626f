/*
 * Sends a transaction to the server and drives its progress UI. Each request first cancels
 * whatever is running, optionally shows a loading dialog, and wraps the callback in
 * ForwardingCallback so the UI is hidden on completion. sendRequest can stop with an alert when
 * the token check fails. Otherwise it runs the root check, then either posts the form body
 * directly or, for two transaction codes, first runs a security task whose token TokenHandler adds
 * before sending. securityTask and asyncTask hold the work in progress and are shared with
 * TokenHandler and cancel.
 */
package com.cyritro.smart.wwms.common.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import dorlato.codeguard.agent.CodeGuardTask;

import com.telsarix.a3030.a3030;
import com.melnorel.deviceauth.woorimembers.KtbUtils;
import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestTask;
import com.cyritro.smart.common.http.RequestUtil;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TransactionRequester {

	private LoadingDialog progressDialog;
	private View progressView;

	/**
	 * Both are 60000 and are passed to each RequestTask, including the one TokenHandler builds.
	 */
	int connectTimeout = 1000 * 60;
	int readTimeout = 1000 * 60;

	Context context;
	/**
	 * Work in progress: replaced for each new send, read by TokenHandler and cleared by cancel.
	 */
	CodeGuardTask securityTask;
	AsyncTask asyncTask;

	public TransactionRequester(Context context) {
		this.context = context;
	}

	/**
	 * Builds a semicolon-separated agent string: WWMS directly followed by the http.agent
	 * property, then key=value pairs for OS type, model, release, SDK level, push id, app id and
	 * version name, e.g. "...;osType=ADR;...;osVersionCode=30;...".
	 */
	public static String buildUserAgent(Context context) {
		StringBuilder sb = new StringBuilder()
				.append("WWMS")
				.append(System.getProperties().getProperty("http.agent"));
		sb.append(";").append("osType").append("=")
				.append("ADR");
		sb.append(";").append("osModel").append("=")
				.append(android.os.Build.MODEL);
		sb.append(";").append("osVersion").append("=")
				.append(android.os.Build.VERSION.RELEASE);
		sb.append(";").append("osVersionCode").append("=")
				.append(android.os.Build.VERSION.SDK_INT);
		sb.append(";").append("pushId").append("=")
				.append(ConfigPrefs.getGcmRegistrationId(context));
		sb.append(";").append("appId").append("=")
				.append("WWMS");
		sb.append(";").append("appVersion").append("=")
				.append(AppInstallChecker.getVersionName(context));

		return sb.toString();
	}

	/**
	 * Same layout with extraInfo in place of the http.agent property; a null extraInfo falls back
	 * to the one-argument form.
	 */
	public static String buildUserAgent(Context context, String extraInfo) {

		if (extraInfo == null) {
			return buildUserAgent(context);
		} else {
			StringBuilder sb = new StringBuilder()
					.append("WWMS")
					.append(extraInfo);
			sb.append(";").append("osType").append("=")
					.append("ADR");
			sb.append(";").append("osModel").append("=")
					.append(android.os.Build.MODEL);
			sb.append(";").append("osVersion").append("=")
					.append(android.os.Build.VERSION.RELEASE);
			sb.append(";").append("osVersionCode").append("=")
					.append(android.os.Build.VERSION.SDK_INT);
			sb.append(";").append("pushId").append("=")
					.append(ConfigPrefs.getGcmRegistrationId(context));
			sb.append(";").append("appId").append("=")
					.append("WWMS");
			sb.append(";").append("appVersion").append("=")
					.append(AppInstallChecker.getVersionName(context));

			return sb.toString();
		}
	}

	/**
	 * Builds the form body as a query string. The cmd and token pairs are added only when a token
	 * is given, and __ID only for a non-null user id; the JSON payload always comes last.
	 */
	String buildRequestBody(String tranCode, String userId,
			String requestData, String isPhone, String resultCode,
			String tokenData) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		if (tokenData != null) {
			pairs.add(new BasicNameValuePair("cmd", tranCode));
			pairs.add(new BasicNameValuePair("CODE_RESPONSE_TOKEN", tokenData));
		}

		pairs.add(new BasicNameValuePair("_COM_USER_MACADDR", ""));
		pairs.add(new BasicNameValuePair("_SYSTEM_MDI_KDCD", "0515"));
		pairs.add(new BasicNameValuePair("isPhone", isPhone));
		pairs.add(new BasicNameValuePair("_ROOT_CHECK_RESULT", isPhone));
		pairs.add(new BasicNameValuePair("_ROOT_CHECK_RESULT_CODE", resultCode));
		pairs.add(new BasicNameValuePair("_COM_SMT_UNIQUEID_FDS", URLEncoder
				.encode(KtbUtils.getEncSum(context))));

		pairs.add(new BasicNameValuePair("withyou", tranCode));

		if (userId != null)
			pairs.add(new BasicNameValuePair("__ID", userId));

		pairs.add(new BasicNameValuePair("_JSON_DATA", requestData));

		return RequestUtil.toQueryString(pairs);
	}

	@SuppressLint("HandlerLeak")
	private void sendRequest(String url, String tranCode, String userId,
			JSONObject requestData, ForwardingCallback callback) {

		// BRGTW0003 skips the token check. Otherwise, when isInstalled is true and checkToken
		// fails, no request is sent and an alert is shown instead.
		if (!"BRGTW0003".equals(tranCode)
				&& AppConfig.getInstance().isInstalled()
				&& !SecurityManager.getInstance(context).checkToken()) {
			int rc = SecurityManager.getInstance(context).registerToken(
					"V3_LICENSE_KEY");
			// A registerToken code of 101 selects the not-installed message, and V3CheckCallback
			// then finishes the app; any other code selects not-running and goes home.
			int messageId = rc == 101 ? R.string.alert_v3_not_installed_msg
					: R.string.alert_v3_not_running;

			AlertDialogHelper.showAlert(context, messageId, new V3CheckCallback(
					this, rc));
		} else {
			com.telsarix.a3030.CheckOptionsBuilder builder = new com.telsarix.a3030.CheckOptionsBuilder();
			builder.setRootCheck(true);

			com.telsarix.a3030.CheckOptions options = builder.build();
			String s = "TELSARIX_LICENSE_KEY";
			String isPhone;
			String resultCode;

			// The root check runs before every send. rc 0 sends isPhone N and any other value
			// sends Y, while rc itself goes as the result code; for example, rc 3 gives Y and "3".
			int rc = a3030.check(context, s, options);

			if (rc == 0)
				isPhone = "N";
			else
				isPhone = "Y";

			resultCode = String.valueOf(rc);

			// Only BRLGN0008 and BRGTW0003 wait for a security token. For them TokenHandler sends
			// the request once message 100 arrives.
			if (requiresSecurityCheck(tranCode)) {
				securityTask = new CodeGuardTask();
				securityTask.set64Enabled(false);
				securityTask.init(context,
						CommonUtil.getAppCategory(context),
						CommonUtil.getAppName(context),
						CommonUtil.getAppVersionTag(context));
				securityTask.setExtraData(ServerConfig.baseUrlWithSlash);
				securityTask.setTimeout(10 * 1000);
				securityTask.setServerKey(resultCode);

				TokenHandler handler = new TokenHandler(this, url, tranCode,
						callback, requestData, userId, isPhone, resultCode);

				securityTask.setCallback(handler, 100);
				securityTask.execute(context);

			} else {
				RequestTask requestTask = new RequestTask(context, url,
						tranCode, callback);

				requestTask.setConnectTimeout(connectTimeout);
				requestTask.setReadTimeout(readTimeout);
				requestTask.setUserAgent(buildUserAgent(context));
				requestTask.execute(
						buildRequestBody(tranCode, userId,
								RequestUtil.toJsonString(requestData), isPhone,
								resultCode, null));

				asyncTask = requestTask;
			}
		}
	}

	/**
	 * Errors creating or showing the dialog are only logged, so the request still goes out.
	 */
	private void showProgress(boolean cancelable) {
		try {
			progressDialog = new LoadingDialog(context);
			progressDialog.setCancelable(cancelable);

			// Only a cancelable dialog gets the listener that cancels the whole transaction.
			if (cancelable)
				progressDialog.setOnCancelListener(new DialogCancelListener(this));

			progressDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiresSecurityCheck(String tranCode) {
		if ("BRLGN0008".equals(tranCode))
			return true;

		return "BRGTW0003".equals(tranCode);
	}

	final void hideProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

			// Cleared even when the dialog was not showing, so the next call starts fresh.
			progressDialog = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void hideProgressView() {
		if (progressView != null)
			progressView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Cancels whichever tasks are still running, then forgets both, so a pending TokenHandler
	 * message no longer matches, and hides the progress UI. With nothing in progress it only hides
	 * the UI.
	 */
	public void cancel() {
		if (securityTask != null)
			if (securityTask.getStatus() != AsyncTask.Status.FINISHED)
				securityTask.cancel(true);

		if (asyncTask != null)
			if (asyncTask.getStatus() != AsyncTask.Status.FINISHED)
				asyncTask.cancel(true);

		securityTask = null;
		asyncTask = null;

		hideProgress();
		hideProgressView();
	}

	/**
	 * Defaults to a progress dialog that cannot be cancelled.
	 */
	public void request(String url, String tranCode, String userId,
			JSONObject requestData, RequestCallback callback) {
		request(url, tranCode, userId, requestData, true, false, callback);
	}

	public void request(String url, String tranCode, String userId,
			JSONObject requestData, boolean showProgress, boolean cancelable,
			RequestCallback callback) {

		// Any previous transaction is cancelled first, so one requester runs one transaction at a
		// time.
		cancel();

		if (showProgress)
			showProgress(cancelable);

		sendRequest(url, tranCode, userId, requestData, new ForwardingCallback(
				this, callback));
	}

	public void request(String url, String tranCode, boolean showProgress,
			String userId, JSONObject requestData, RequestCallback callback) {
		request(url, tranCode, userId, requestData, showProgress, false,
				callback);
	}

	/**
	 * Uses ServerConfig.appUrl and no user id, so no __ID pair is sent.
	 */
	public void request(String tranCode, JSONObject requestData,
			boolean showProgress, RequestCallback callback) {
		request(ServerConfig.appUrl, tranCode, null, requestData, showProgress,
				false, callback);
	}
}
