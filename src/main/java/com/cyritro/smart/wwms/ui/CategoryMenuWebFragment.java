/*
 * A category-menu WebView fragment that turns the page's iwebaction: links into app actions. Each
 * payload is URL-decoded JSON whose ACTION_CODE IdCodeParser splits into a prefix type and a
 * numeric suffix, and that pair picks a handler that calls the hosting activity. Most handlers
 * then ask MainActivity to close the menu. A broadcast receiver lets other components ask for the
 * menu to open; it is registered while the view exists.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.IdCodeParser;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.util.LogUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMenuWebFragment extends BaseWebFragment {

	private BroadcastReceiver menuReceiver;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_category_menu, null);
		v.setOnClickListener(new CategoryMenuClickListener(this));

		webView = (WebView) v.findViewById(R.id.webview);
		setupWebView(webView);
		webView.setBackgroundColor(Color.TRANSPARENT);

		menuReceiver = new CategoryMenuOpenReceiver(this);


		IntentFilter filter = new IntentFilter();
		filter.addAction("action_category_menu_open");
		// Only senders holding the given permission can deliver this action to the receiver.
		activity.registerReceiver(menuReceiver, filter, "com.cyritro.smart.mwib.permission.INNER_MESSAGE", null);

		return v;
	}

	/**
	 * Undoes the receiver registration made in onCreateView for this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (menuReceiver != null) {
			activity.unregisterReceiver(menuReceiver);
		}
	}

	@Override
	public void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
		super.onPageLoadError(view, errorCode, description, failingUrl);
		AlertDialogHelper.showAlert(context, R.string.alert_web_error_msg);
	}

	@Override
	public void onPageLoadFinished(WebView view, String url) {
		super.onPageLoadFinished(view, url);
		LogUtil.debug(logTag, "onPageFinished, url=" + url);
	}

	@Override
	public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
		super.onPageLoadStarted(view, url, favicon);
		LogUtil.debug(logTag, "onPageStarted, url=" + url);
	}

	/**
	 * Returns true for every URL, so the WebView never navigates by itself; any URL other than
	 * iwebaction: is only logged.
	 */
	@Override
	public boolean handleUrlOverride(WebView view, String url) {
		LogUtil.debug(logTag, "shouldOverrideUrlLoading, url=" + url);
		if (url.startsWith("iwebaction:")) {
			String iWebAction = url.substring("iwebaction:".length());
			handleWebAction(iWebAction);
		}
		return true;
	}

	/**
	 * Drops the script if it is null or the page has not finished loading.
	 */
	public void executeScript(String script) {
		if (!isLoadingCompleted() || script == null) {
			// 화면로딩이 완료되지 않았거나 실행되지 않음
			return;
		}
		callJavascript(script);
	}

	public void closeMenu() {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).closeCategoryMenu();
		}
	}

	/**
	 * Any exception, from decoding, a missing JSON key or a handler, ends in a generic alert and
	 * leaves the menu open. Prefix 0 codes close the menu afterwards, except 1016 and 1035; prefix
	 * 1 codes never close it, and unmatched codes do nothing.
	 */
	private void handleWebAction(String iwebAction) {
		try {

			boolean needRefresh = false;
			iwebAction = URLDecoder.decode(iwebAction, "UTF-8");
			// Malformed JSON already throws here, before any action runs.
			LogUtil.debug(logTag, "handleIWebAction, json=" + new JSONObject(iwebAction).toString(2));

			JSONObject actionInfo = new JSONObject(iwebAction);
			String actionCode = actionInfo.getString("ACTION_CODE");

			int prefixType = IdCodeParser.parsePrefixType(actionCode);
			int postfixCode = IdCodeParser.parseNumericSuffix(actionCode);

			if (prefixType == 0) {
				switch (postfixCode) {
				case 1002: {
					activity.logout();
					needRefresh = true;
					break;
				}
				case 1004: {
					// 홈으로 이동
					activity.goHome();
					needRefresh = true;
					break;
				}
				case 1006: {
					handlePinLogin(actionInfo);
					needRefresh = true;
					break;
				}
				case 1007: {
					handlePinConfirm(actionInfo);
					needRefresh = true;
					break;
				}
				case 1008: {
					handlePinSetting(actionInfo);
					needRefresh = true;
					break;
				}
				case 1009: {
					handleOpenUrl(actionInfo);
					needRefresh = true;
					break;
				}
				case 1013:
					needRefresh = true;
					break;
				case 1016: {
					openExternalUrl(actionInfo);
					break;
				}
				case 1024: {
					handleMarketLink(actionInfo);
					needRefresh = true;
					break;
				}
				case 1035: {
					refreshSessionTime(actionInfo);
					break;
				}
				case 2001: {
					handleSoundSetting(actionInfo);
					needRefresh = true;
					break;
				}
				case 2017: {
					handleServerSwitch(actionInfo.getJSONObject("ACTION_PARAM"));
					needRefresh = true;
					break;
				}
				}
			} else if (prefixType == 1) {
				switch (postfixCode) {
				case 1013: {
					saveActionValue(actionInfo);
					break;
				}
				case 1014: {
					returnStoredValue(actionInfo);
					break;
				}
				}
			}

			if (needRefresh) {
				closeMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogHelper.showAlert(getActivity(), R.string.alert_web_action_arror_msg);
		}
	}

	/**
	 * ACTION_CALLBACK_FUNC is required even on the certificate path; a missing or empty
	 * ACTION_PARAM falls back to certificate login.
	 */
	private void handlePinLogin(JSONObject jsonObject) throws JSONException {

		JSONObject actionParam = jsonObject.optJSONObject("ACTION_PARAM");
		String callback = jsonObject.getString("ACTION_CALLBACK_FUNC");

		if (actionParam == null || actionParam.length() == 0) {
			activity.openCertLogin();
		} else {
			activity.openPinLogin(actionParam, callback);
		}
	}

	private void handlePinConfirm(JSONObject jsonObject) throws JSONException {

		JSONObject actionParam = jsonObject.optJSONObject("ACTION_PARAM");
		String callback = jsonObject.getString("ACTION_CALLBACK_FUNC");
		activity.openPinConfirm(actionParam, callback);
	}

	private void handlePinSetting(JSONObject jsonObject) {
		JSONObject actionParam = jsonObject.optJSONObject("ACTION_PARAM");
		activity.openPinSetting(actionParam);
	}

	/**
	 * When IS_OS_BROWSER equals "T", opens ServerConfig.baseUrl plus ACTION_URL with an
	 * ACTION_VIEW intent. Otherwise, if the parsed PageInfo is enabled, the menu page is first
	 * reset to its base page, and the activity then opens the page from the same JSON.
	 */
	private void handleOpenUrl(JSONObject jsonObject) throws JSONException {

		JSONObject actionParamObject = jsonObject.getJSONObject("ACTION_PARAM");
		if ("T".equals(actionParamObject.optString("IS_OS_BROWSER"))) {
			Uri uri = Uri.parse(ServerConfig.baseUrl + jsonObject.getString("ACTION_URL"));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} else {
			PageInfo page = new PageInfo(jsonObject);
			if (page.enabled) {
				executeScript("showBasePage('')");
			}
			activity.openPage(jsonObject);
		}
	}

	/**
	 * MARKET_URL and SCHEME must exist, or the JSONException reaches the caller's alert. Without
	 * APP_LINK_URL, AppInstallChecker opens the app by scheme or the market URL; otherwise the app
	 * link path runs with the optional MESSAGE.
	 */
	private void handleMarketLink(JSONObject jsonObject) throws JSONException {

		JSONObject actionParam = jsonObject.getJSONObject("ACTION_PARAM");
		String marketUrl = actionParam.getString("MARKET_URL");
		String scheme = actionParam.getString("SCHEME");
		String appLinkUrl = actionParam.optString("APP_LINK_URL");

		if (appLinkUrl == null || "".equals(appLinkUrl)) {
			AppInstallChecker.openAppOrMarket(context, scheme, marketUrl);
		} else {
			launchOrInstallApp(appLinkUrl, scheme, actionParam.optString("MESSAGE"));
		}
	}

	/**
	 * Rewrites the action in place into a 1009 request carrying the current push-sound flag, then
	 * opens it as a page; for example, ACTION_URL /sound with sound enabled becomes
	 * /sound?soundYn=Y.
	 */
	private void handleSoundSetting(JSONObject jsonObject) throws JSONException {

		String soundYn = "";
		if (ConfigPrefs.isPushSoundEnabled(context)) {
			soundYn = "Y";
		} else {
			soundYn = "N";
		}

		String actionUrl = jsonObject.optString("ACTION_URL");

		JSONObject actionParamObject = jsonObject.optJSONObject("ACTION_PARAM");
		jsonObject.put("ACTION_CODE", "1009");
		jsonObject.put("ACTION_URL", actionUrl + "?soundYn=" + soundYn);
		jsonObject.put("ACTION_PARAM", actionParamObject);
		activity.openPage(jsonObject);
	}

	/**
	 * Receives ACTION_PARAM, not the whole action, and picks prodUrl in REAL mode, testUrl
	 * otherwise. Failures, including a host that is not MainActivity, are only printed, and the
	 * caller still closes the menu.
	 */
	private void handleServerSwitch(JSONObject jsonObject) {

		try {
			JSONObject urlObject = jsonObject.getJSONObject("ACTION_INFO");
			String url = "";
			if (ServerConfig.getCurrentMode() == ConnectMode.REAL) {
				url = urlObject.getString("prodUrl");
			} else {
				url = urlObject.getString("testUrl");
			}
			((MainActivity) activity).openExternalUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
