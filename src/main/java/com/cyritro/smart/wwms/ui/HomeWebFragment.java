/*
 * Home screen web fragment that must be hosted by MainActivity; onAttach rejects any other host,
 * so mainActivity is set before any handler runs. Every navigation in its WebView is intercepted.
 * "iwebaction:" URLs are decoded as JSON actions and anything else goes to
 * mainActivity.openWebPage. handleIWebAction reads ACTION_CODE, routes by IdCodeParser prefix type
 * to one of two dispatchers, and those switch on the numeric suffix to pick a handler. Handlers
 * answer the page by calling the function named in ACTION_CALLBACK_FUNC through callJavascript, or
 * delegate to mainActivity. A callback registered through code 1010 is what isBackEnabled runs on
 * back.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.common.widget.WRWebView;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.IdCodeParser;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.AppInfo;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.StringCipher;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.widget.TopNavigationBar;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개요 : Home 화면.
 *
 * 예외사항 : 없음
 *
 */
@SuppressLint("InflateParams")
public class HomeWebFragment extends BaseWebFragment implements View.OnClickListener {

	//==== 필드 시작 ====
	private View errorPageView;		// 오류페이지 뷰
	/**
	 * Swapped with errorPageView by onPageLoadError.
	 */
	private View contentView;		// Home 화면 구성 뷰

	WRWebView wrWebView;					// WebView 인스턴스
	private MainActivity mainActivity;
	/** callback 활성화 여부*/
	private boolean callbackEnabled;
	/** 등록된 callback 함수*/
	private String openCallbackFunc;
	TopNavigationBar topNavigationBar;
	//==== 필드 끝 ====

	//==== 메소드 시작 ====

	/**
	 * 설명 : WebView 내의 iwebaction 처리
	 *
	 * @param action
	 */
	private void handleIWebAction(String action) {
		// Any failure here, whether decoding, bad JSON, a missing ACTION_CODE or a JSONException
		// thrown by a handler, ends in the generic web action error alert.
		try {
			// The payload after the prefix is URL-encoded JSON; it is parsed twice, the first time
			// only for the indented debug log.
			String json = URLDecoder.decode(action, "UTF-8");
			LogUtil.debug(logTag, "handleIWebAction, json="
					+ new JSONObject(json).toString(2));

			JSONObject actionJson = new JSONObject(json);

			String actionCode = actionJson.getString("ACTION_CODE");

			// Prefix type 0 goes to the common dispatcher and 1 to the id dispatcher; any other
			// type shows the not-registered alert.
			switch (IdCodeParser.parsePrefixType(actionCode)) {
			case 0:
				//커먼액션
				dispatchCommonAction(actionJson);

				break;

			case 1:
				//아이액션
				dispatchIdAction(actionJson);

				break;

			default:
				AlertDialogHelper.showAlert(context, R.string.alert_not_registered_action_code_msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogHelper.showAlert(context,
					R.string.alert_web_action_arror_msg);
		}
	}

	private void showMainLoading() {

		mainActivity.showDefaultLoading();
	}

	private void hideMainLoading() {

		mainActivity.hideLoadingView();

	}

	private void dispatchCommonAction(JSONObject actionJson) throws JSONException {

		String actionCode = actionJson.getString("ACTION_CODE");

		// Suffixes not listed here are ignored without any alert.
		switch (IdCodeParser.parseNumericSuffix(actionCode)) {
		case 9999:

			//exit()
			mainActivity.finishApp();

			break;

		case 1025:

			//call
			handleCall(actionJson);

			break;

		case 1011:

			//showLoading() , hideLoading()
			handleShowLoading(actionJson);

			break;

		case 1013:

			mainActivity.closeCategoryMenu();

			break;

		case 1014:

			//getUserInfo()
			handleUserInfo(actionJson);

			break;

		// Code 1006 chooses between PIN login and certificate login in handlePinLogin.
		case 1006:
			//callback 함수 호출
			handlePinLogin(actionJson);
			break;

		case 1002:
			//openLoginPage()
			mainActivity.logout();

			break;

		case 1004:
			//openJoinPage()
			mainActivity.goHome();
			break;

		case 1016:

			//getLoginStatus()
			openExternalUrl(actionJson);

			break;

		case 1010:
			//registCallbackOnBaseWebFragment()
			handleCallbackRegistration(actionJson);
			break;

		case 1009:

			//openPage()
			openPage(actionJson);

			break;

		case 1020:
			handleClearSession(actionJson);
			break;

		case 1035:
			refreshSessionTime(actionJson);
			break;

		case 1024:

			handleMarketLink(actionJson);
			break;


		case 1027:
				
			handleCategoryMenuOpen(actionJson);
			break;
			
		case 2009:

			handleLastLogin(actionJson);
		default:
			break;
		}
	}


	private void dispatchIdAction(JSONObject actionJson) throws JSONException {

		String actionCode = actionJson.getString("ACTION_CODE");

		// Suffixes not listed here are ignored without any alert.
		switch (IdCodeParser.parseNumericSuffix(actionCode)) {
		case 1002:

			handlePushAgreement(actionJson);

			break;

		case 1001:

			handleUniqueId(actionJson);

			break;

		case 1000:

			handleGetDeviceId(actionJson);

			break;


		case 1013:

			saveActionValue(actionJson);

			break;

		case 1014:

			returnStoredValue(actionJson);
			break;

		default:
			break;
		}
	}

	/**
	 * 설명 : callback 함수, call 함수 호출
	 *
	 * @param actionJson
	 */
	private void handlePinLogin(JSONObject actionJson){
		// ACTION_CALLBACK_FUNC is required even for certificate login: getString throws when it is
		// absent, and the catch shows the error alert.
		try{
			JSONObject actionParamJson = actionJson.optJSONObject("ACTION_PARAM");

			String callbackFunction  = actionJson.getString("ACTION_CALLBACK_FUNC");

			if(actionParamJson == null || actionParamJson.length() == 0){
				mainActivity.openCertLogin();
			}else{
				mainActivity.openPinLogin(actionParamJson, callbackFunction);
			}
		}catch(Exception e){
			e.printStackTrace();
			AlertDialogHelper.showAlert(context, R.string.alert_web_action_arror_msg);
		}
	}

	/**
	 * 설명 : 화면 오픈(페이지전환)
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void openPage(JSONObject actionJson) throws JSONException {
		JSONObject paramJson = actionJson.getJSONObject("ACTION_PARAM");

		//IS_OS_BROWSER 파라미터가 "T"일 때만 외부 브라우저로 연다
		String isOsBrowser = paramJson.optString("IS_OS_BROWSER");
		// optString returns "" when the flag is absent, so only an explicit "T" opens
		// ServerConfig.baseUrl + ACTION_URL in an outside app; anything else stays in this app.
		if("T".equals(isOsBrowser)){
			Uri uri = Uri.parse(ServerConfig.baseUrl + actionJson.getString("ACTION_URL"));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}
		else{
			PageInfo pageInfo = new PageInfo(actionJson);

			// Pages that belong to another app are resolved through AppConfig; an unknown appId is
			// ignored without feedback.
			if (!pageInfo.isOwnApp()) {

				AppInfo appInfo = AppConfig.getInstance().getAppInfo(pageInfo.appId);
				if (appInfo != null) {
					CommonUtil.launchAppOrStore(mainActivity, appInfo, pageInfo,new HomeWebListener(this));
				}
			} else {
				mainActivity.openPage(actionJson);
			}
		}
	}


	/**
	 * 설명 : 최근 접속 시간이 바뀌면 저장하고 접속 안내를 예약
	 *
	 * @param actionJson
	 * @throws JSONException
	 */

	private void handleLastLogin(JSONObject actionJson) throws JSONException {
		JSONObject paramJson = actionJson.getJSONObject("ACTION_PARAM");
		if (paramJson != null) {

			String resentDate = paramJson.optString("LAST_LOGIN_TIME");

			// Only a changed LAST_LOGIN_TIME stores the time and USER_NAME and sends message 300
			// to mainActivity after 3000 ms. MainTopMark reads these same two preferences.
			if (!ConfigPrefs.getKeyResentTime(context).equals(resentDate)) {

				ConfigPrefs.setKeyResentTime(context, resentDate);


				ConfigPrefs.setMemberName(context, paramJson.optString("USER_NAME"));


				mainActivity.messageHandler.sendEmptyMessageDelayed(
						300, 3000);

			}
		}
	}


	/**
	 * 설명 : callback 등록
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleCallbackRegistration(JSONObject actionJson)
			throws JSONException {
		boolean isOpenCallback = false;
		JSONObject paramJson = actionJson.getJSONObject("ACTION_PARAM");
		// Any IS_OPEN other than "Y" disables the callback but keeps the old function name. A
		// missing IS_OPEN throws.
		if ("Y".equals(paramJson.getString("IS_OPEN"))) {
			isOpenCallback = true;
		}
		if (isOpenCallback) {
			openCallbackFunc = actionJson.getString("ACTION_CALLBACK_FUNC");
			callbackEnabled = true;
		} else {
			callbackEnabled = false;
		}
	}

	/**
	 * 설명 : showLoading(), hideLoading()
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleShowLoading(JSONObject actionJson) throws JSONException {
		JSONObject paramJson = actionJson.getJSONObject("ACTION_PARAM");
		// Hiding is skipped while isLoading() is true, so a page load's own loading view is not
		// cut short.
		if ("Y".equals(paramJson.getString("IS_SHOW"))) {
			showMainLoading();
		} else {
			if(!isLoading())
			{
				hideMainLoading();
			}
		}
	}

	/**
	 * 설명 : getUserInfo()
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleUserInfo(JSONObject actionJson) throws JSONException {
		String callbackFunction = actionJson.getString("ACTION_CALLBACK_FUNC");
		JSONObject userInfoJson = AppConfig.getInstance().getInstallStatusJson(context);
		// Example: callback cb with status {"a":1} runs cb('{"a":1}').
		callJavascript(callbackFunction + "('" + userInfoJson.toString() + "')");
	}

	/**
	 * 설명 : 세션 정리
	 *
	 * @param actionJson
	 */
	private void handleClearSession(JSONObject actionJson) {

		// A no-op when nobody is logged in.
		if (SessionManager.getInstance().isLoggedIn()) {
			SessionManager.clearSession(context);
		}
	}


	/**
	 * 설명 : App 설치페이지로 이동
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleMarketLink(JSONObject actionJson) throws JSONException {

		JSONObject param = actionJson.getJSONObject("ACTION_PARAM");
		String marketLink = param.getString("MARKET_URL");
		String packageName = param.getString("SCHEME");
		String appLink = param.optString("APP_LINK_URL");

		// Without APP_LINK_URL the package or market helper is used; with one, launchOrInstallApp
		// receives the link, the SCHEME value and the optional MESSAGE.
		if(appLink == null || "".equals(appLink)){
			AppInstallChecker.openAppOrMarket(context, packageName, marketLink);
		}else{

			String msg = param.optString("MESSAGE");
			launchOrInstallApp(appLink, packageName, msg);

		}
	}

	/**
	 * 설명 : 전화걸기
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleCall(JSONObject actionJson) throws JSONException {

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

		// Devices with no phone radio get an alert. Otherwise ACTION_DIAL opens the dialer with
		// TEL filled in, without placing the call.
		if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		{
			AlertDialogHelper.showAlert(context, R.string.alert_not_supported_call);
		}
		else
		{
			JSONObject param = actionJson.getJSONObject("ACTION_PARAM");

			String uriString = "tel:" + param.getString("TEL");
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));

			startActivity(intent);
		}

	}


	/**
	 * 설명 : 카테고리 메뉴 오픈
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleCategoryMenuOpen(JSONObject actionJson) throws JSONException {

		// Only receivers holding the given permission get this broadcast, and PAGE_ID is attached
		// only when it is non-empty.
		Intent intent = new Intent("action_category_menu_open");

		String pageId = actionJson.getJSONObject("ACTION_PARAM").optString("PAGE_ID");

		if(pageId.length() > 0){
			intent.putExtra("extra_page_id", pageId);
		}

		mainActivity.sendBroadcast(intent, "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
	}
	/**
	 * 설명 : 단말 고유번호 생성
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleGetDeviceId(JSONObject actionJson)
			throws JSONException {

		String gpuid = AppInstallChecker.getDeviceId(context);
		String callbackFunction = actionJson.getString("ACTION_CALLBACK_FUNC");
		callJavascript(callbackFunction + "('" + gpuid + "')");
	}

	/**
	 * 설명 : uniqueInfo 생성
	 *
	 * @param actionJson
	 * @throws JSONException
	 */
	private void handleUniqueId(JSONObject actionJson)
			throws JSONException {

		String uniqueInfo = AppInstallChecker.getDeviceInfoJson(context);

		String callbackFunction = actionJson.getString("ACTION_CALLBACK_FUNC");

		JSONObject param = actionJson.getJSONObject("ACTION_PARAM");
		String entry = param.getString("entry");

		// Shared cipher instance; its key is replaced by entry on every call.
		StringCipher instance = StringCipher.getInstance();
		instance.setKey(entry);

		String id = "";
		try {
			uniqueInfo = instance.encrypt(uniqueInfo);

			// The ciid is included only when it is non-empty, and it is cleared after encryption,
			// so a second call returns uniqueInfo alone. Encryption failures become JSONException,
			// which ends in the error alert.
			if (!mainActivity.getCiid().equals("")) {
				id = instance.encrypt(mainActivity.getCiid());
			}

			mainActivity.clearCiid();

		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
		LogUtil.debug(logTag, "handleUniqueId, CID=" + id);

		// Example: callback cb gives cb('U') without an id or cb('U','I') with one.
		if (id.equals("")) {
			callJavascript(callbackFunction + "('" + uniqueInfo + "')");
		} else {
			callJavascript(callbackFunction + "('" + uniqueInfo + "','" + id
					+ "')");
		}
	}

	/**
	 * 설명 : MainActivity에 처리 위임
	 *
	 * @param actionJson
	 */
	private void handlePushAgreement(JSONObject actionJson) {
		mainActivity.sendPushAgreement();


	}



	@Override
	public void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
		super.onPageLoadError(view, errorCode, description, failingUrl);
		// The error page replaces the content; its confirm button finishes the app through
		// onClick.
		contentView.setVisibility(View.GONE);
		errorPageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageLoadFinished(WebView view, String pageUrl) {

		super.onPageLoadFinished(view, pageUrl);
	}

	@Override
	public void onPageLoadStarted(WebView view, String pagerUrl,
			Bitmap favicon) {

		super.onPageLoadStarted(view, pagerUrl, favicon);
		LogUtil.debug(logTag, "onPageStarted, url=" + pagerUrl);

		// A load of any non-home URL is stopped and handed to mainActivity, so this WebView only
		// ever shows home pages.
		if (!CommonUtil.isHomePageUrl(pagerUrl)) {

			wrWebView.stopLoading();

			mainActivity.openWebPage(pagerUrl);
		}
	}

	@Override
	public boolean handleUrlOverride(WebView view, String url) {
		// WebView 내에서 페이지 이동을 할 경우 처리용.
		LogUtil.debug(logTag, "shouldOverrideUrlLoading, url=" + url);
		// Returns true in every case, so the WebView never loads the URL itself.
		if (url.startsWith("iwebaction:")) {
			handleIWebAction(url.substring("iwebaction:".length()));

		} else {
			mainActivity.openWebPage(url);
		}

		return true;
	}

	/**
	 * 설명 : 등록된 callback이 있으면 호출
	 *
	 * @return callback 호출 여부
	 */
	@Override
	public boolean isBackEnabled() {
		boolean beBackEnabled = false;

		// Back is consumed only while an open callback is registered; that function is called with
		// no arguments.
		if (callbackEnabled) {
			callJavascript(openCallbackFunc + "()");
			beBackEnabled = true;
		}

		return beBackEnabled;

	}


	/**
	 * 설명 : 상단 네비게이션바 제어
	 *
	 */
	public void updateLoginStateUI() {
		LogUtil.debug(logTag, "updateLoginStateUI");

		topNavigationBar.hideAuthMenus();
	}


	//==== 리스너 메소드 시작 ====
	@Override
	public void onAttach(Activity activity) {
		// Checked before super.onAttach, so a wrong host fails before the fragment attaches.
		if(!(activity instanceof MainActivity))
		{
			throw new IllegalArgumentException("the parent activity must be MainActivity");
		}
		super.onAttach(activity);

		this.mainActivity = (MainActivity)activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			mainActivity.finishApp();
			break;

		default:
			break;
		}
	}
	//==== 리스너 메소드 끝 ====


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the root's XML layout params are not applied.
		View view = inflater.inflate(R.layout.fragment_home, null);
		contentView = view.findViewById(R.id.rl_content_view);

		//탭바(top navigation bar)
		topNavigationBar = (TopNavigationBar) view.findViewById(R.id.ll_top_navigation_bar);
		topNavigationBar.setBarType(0);

		wrWebView = (WRWebView)view.findViewById(R.id.webview);
		setupWebView(wrWebView);

		errorPageView = view.findViewById(R.id.rl_error_page);

		Button confirmBtn = (Button)errorPageView.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtil.debug(logTag, "onHiddenChanged hidden - " + hidden);
		// Scrolls by one pixel when the fragment is hidden while the WebView's top edge is at 0.
		if(hidden && wrWebView.getTop() == 0) {
			wrWebView.scrollTo(0, 1);
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		Handler mHandler = new Handler();
		// The views are refreshed 50 ms after resume by RefreshViewsRunnable.
		mHandler.postDelayed(new RefreshViewsRunnable(this), 50);
	}


}
