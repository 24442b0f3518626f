/*
 * Hosts the app's general web screen inside MainActivity: it loads the URL passed in the fragment
 * arguments, tracks page-load state and turns special URL schemes from the page into native work.
 * Links starting with iwebkey or iwebkeypin open the secure keypad activity, and onActivityResult
 * hands its result to a JavaScript callback. Links starting with iwebaction carry URL-encoded JSON
 * that handleIWebAction routes by ACTION_CODE to many small handlers, most of which answer by
 * building a "callback('...')" string for callJavascript. Back navigation, from the hardware key
 * or from a web request, pops the inherited pageStack of PageInfo entries. Fields such as
 * callbackFunc and popUpFlag carry state from a request to the activity result that arrives later.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.melnorel.deviceauth.woorimembers.KtbUtils;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.common.widget.WRWebView;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.IdCodeParser;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.AppInfo;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.share.TalkLinkSender;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.NativePageLauncher;
import com.cyritro.smart.wwms.common.util.StringCipher;
import com.cyritro.smart.wwms.common.util.ToastUtil;
import com.cyritro.smart.wwms.common.widget.TopNavigationBar;
import com.cyritro.smart.wwms.ui.contacts.ContactsData;
import com.cyritro.smart.wwms.ui.contacts.ContactsPick;
import com.cyritro.smart.wwms.ui.popup.NameInputDialog;
import com.cyritro.smart.wwms.ui.transkey.CustomTransKeyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공통 웹화면
 * 
 */
public class CommonWebFragment extends BaseWebFragment implements View.OnClickListener {
	/**
	 * Set in onAttach, which rejects any other host activity, so every later use can rely on the
	 * cast having succeeded.
	 */
	MainActivity mainActivity;
	
	// 웹에서 전달받은 콜백 함수명
	String callbackFunc;
	
	// 뒤로가기 시 콜백 함수를 호출할지 여부
	private boolean callbackOpen;
	
	/**
	 * Its bar type and title are recomputed on every received title; it starts with type 0 from
	 * onCreateView.
	 */
	TopNavigationBar topNavigationBar;
	
	/**
	 * "N" means a system contact pick first shows NameInputDialog; any other value makes
	 * handleContactsResult call the page callback directly. openContactsPicker sets it from
	 * popUpYN, and it goes back to "N" after every system pick.
	 */
	private String popUpFlag = "N";
	
	/**
	 * Hidden, with errorPage shown instead, on any page load error; nothing in this class swaps
	 * them back, because both ways out of the error page go home.
	 */
	private View contentView;
	
	private View errorPage;
	
	/**
	 * Stays null when onCreateView runs with saved state, which is why onDestroyView checks it
	 * before unregistering.
	 */
	private BroadcastReceiver clearReceiver;

	WRWebView wrWebView;

	/**
	 * True from a normal onPageLoadStarted until onPageLoadFinished; onResume uses it to detect a
	 * page that was left half loaded.
	 */
	private boolean pageLoading;

	/**
	 * Set after each explicit load made through this class and cleared at the start of every page
	 * load, so null means some load has started since the last explicit call.
	 */
	private String currentUrl;
	
	/**
	 * Point 하위 화면 여부
	 */
	private boolean pointSubPage = false;
	
	/**
	 * Mirrors whether the latest titled URL contains "#top"; it selects bar type 6 in
	 * onTitleReceived.
	 */
	private boolean topAnchor = false;
	
	/**
	 * Inflates the layout and starts the first load. The receiver registered here must be released
	 * in onDestroyView on the same activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_common_web, container, false);
		// A restored fragment goes home instead of rebuilding the page, so the view fields, the
		// first load and clearReceiver are all left unset in that case.
		if (savedInstanceState != null) {
			mainActivity.goHome();
		} else {
			contentView = layout.findViewById(R.id.rl_content_view);
			topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.ll_top_navigation_bar);
			// Type 0 is only the starting value; onTitleReceived replaces it once the first page
			// reports a title.
			topNavigationBar.setBarType(0);
			wrWebView = (WRWebView) layout.findViewById(R.id.webview);
			setupWebView(wrWebView);

			errorPage = layout.findViewById(R.id.rl_error_page);
			((Button) errorPage.findViewById(R.id.btn_confirm)).setOnClickListener(this);

			// getArguments() is dereferenced directly, so the fragment must be created with
			// arguments; a missing extra_url only means nothing is loaded.
			Bundle args = getArguments();
			String url = args.getString("extra_url");
			byte[] postData = args.getByteArray("extra_post_data");
			// Builds the form pair "_COM_SMT_UNIQUEID_FDS=<value>", where the value comes from
			// KtbUtils.getEncSum and is URL-encoded so it survives inside a form body.
			StringBuilder sb = new StringBuilder();
			sb.append("_COM_SMT_UNIQUEID_FDS").append("=")
					.append(URLEncoder.encode(KtbUtils.getEncSum(context)));
			if (postData == null) {
				postData = EncodingUtils.getBytes(sb.toString(), "BASE64");
			} else {
				// Inserts "&" and then the existing body at index 0, so caller data stays first: a
				// body of "a=1" becomes "a=1&_COM_SMT_UNIQUEID_FDS=...".
				sb.insert(0, "&").insert(0, EncodingUtils.getString(postData, "BASE64"));
				postData = EncodingUtils.getBytes(sb.toString(), "BASE64");
			}
			// With a URL present, the combined body is posted through this class's postData
			// override, which also records currentUrl.
			if (url != null) {
				if (postData != null) {
					postData(url, postData);
				} else {
					loadUrl(url);
				}
			}

			// The receiver holds a reference to this fragment so that an
			// "action_web_contents_clear" broadcast can act on its web view.
			clearReceiver = new WebContentsClearReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_web_contents_clear");
			// Registering with this permission limits delivery to senders that hold the same
			// permission; handleCategoryMenuOpen sends its own broadcast under it.
			mainActivity.registerReceiver(clearReceiver, intentFilter, "com.cyritro.smart.mwib.permission.INNER_MESSAGE", null);

		}
		return layout;
	}

	/**
	 * Unregisters from mainActivity, the same activity used for registration; a restored fragment
	 * never registered, hence the null check.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (clearReceiver != null) {
			mainActivity.unregisterReceiver(clearReceiver);
		}
	}
	
	/**
	 * Derives navigation state from the current URL each time a title arrives, so it follows
	 * in-page navigation as well as full loads.
	 */
	@Override
	public void onTitleReceived(WebView view, String title) {
		// A URL containing "pointSub" counts as a point sub page only without "#top"; for example
		// ".../pointSub.do#top" sets pointSubPage false and topAnchor true, giving bar type 6.
		if (view.getUrl().contains("pointSub")) {
			if (view.getUrl().contains("#top")) {
				pointSubPage = false;
			} else {
				pointSubPage = true;
			}
		} else {
			pointSubPage = false;
		}
		if (view.getUrl().contains("#top")) {
			topAnchor = true;
		} else  {
			topAnchor = false;
		}
		
		// The point sub page check wins over the anchor check; every other URL falls back to type
		// 1.
		if (pointSubPage) {
			topNavigationBar.setBarType(5);
		} else if (topAnchor) {
			topNavigationBar.setBarType(6);
		} else {
			topNavigationBar.setBarType(1);
		}
		// Pages whose URL contains "checkplus.cb" get the smstitle string resource as their title
		// instead of the page's own title.
		String urlCheck = view.getUrl();
		if(urlCheck.contains("checkplus.cb")) {
			topNavigationBar.setTitle(getResources().getString(R.string.smstitle));
		}else {
			topNavigationBar.setTitle(title);
		}
		
	}
	
	/**
	 * Routes results by the request codes this class uses: 100 comes from openTransKey and 221
	 * from openContactsPicker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only RESULT_OK keypad results reach the page; if the request JSON carried back cannot be
		// processed, an alert is shown and no callback is called.
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				try {
					String callback = buildTransKeyCallback(data);
					callJavascript(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogHelper.showAlert(context, R.string.alert_transkey_error_msg);
				}
			}
			break;

		// Called whatever resultCode is; handleContactsResult returns early when no data Intent
		// comes back.
		case 221:
			handleContactsResult(data);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Checks the host before calling super, so a wrong activity fails at attach time, before any
	 * state is touched.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (!(activity instanceof MainActivity)) {
			throw new IllegalArgumentException("the parent activity must be MainActivity");
		}
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	/**
	 * Always consumes back (returns true). Priority: a visible error page or a point sub page goes
	 * home; an open callback is called once; otherwise the page stack decides.
	 */
	@Override
	public boolean isBackEnabled() {
		if (isErrorPageVisible()) {
			mainActivity.goHome();
		} else if (pointSubPage) {
			mainActivity.goHome();
		} else if (callbackOpen) {
			callbackOpen = false;
			callJavascript(callbackFunc + "()");
		} else {
			// An empty stack means there is no earlier page to return to, so back goes home.
			if (pageStack.size() == 0) {
				mainActivity.goHome();
			} else {
				PageInfo lastHist = pageStack.pop();
				// Entries flagged enabled describe native screens, which NativePageLauncher opens
				// instead of a web load.
				if (lastHist.enabled) {
					NativePageLauncher.startNativePage(context, lastHist, true);
				} else {
					// Drops the baseUrl prefix by its length, so the current URL must be at least
					// as long as baseUrl. The decoded rest is compared with the stored actionUrl.
					String currUrl = getCurrentUrl().substring(ServerConfig.baseUrl.length());
					try {
						currUrl = URLDecoder.decode(currUrl, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtil.debug(logTag, "onBackPressed, currUrl=" + currUrl + ", actionUrl=" + lastHist.actionUrl);
					// If the popped entry is the page already on screen, a second entry is popped
					// so that back really moves. For example, with stack [A, B] while B is shown,
					// B is popped, matches, and A is then popped and loaded.
					if (!currUrl.endsWith(lastHist.actionUrl)) {
						// reqParam is a JSON string, set through handleSetRequestParam; when
						// present the page is reloaded with those parameters. Malformed JSON is
						// only logged, and nothing is loaded.
						if (TextUtils.isEmpty(lastHist.reqParam)) {
							loadUrl(ServerConfig.baseUrl + lastHist.actionUrl);
						} else {
							try {
								loadUrlWithParams(ServerConfig.baseUrl + lastHist.actionUrl, new JSONObject(lastHist.reqParam));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// The second pop has the same rules as the first, except that no further
						// match check is made.
						if (pageStack.size() == 0) {
							mainActivity.goHome();
						} else {	
							PageInfo lastHist1 = pageStack.pop();
							if (lastHist1.enabled) {
								NativePageLauncher.startNativePage(context, lastHist1, true);
							} else {
								LogUtil.debug(logTag, "onBackPressed, mReqParam=" + lastHist1.reqParam);
								if (TextUtils.isEmpty(lastHist1.reqParam)) {
									loadUrl(ServerConfig.baseUrl + lastHist1.actionUrl);
								} else {
									try {
										loadUrlWithParams(ServerConfig.baseUrl + lastHist1.actionUrl, new JSONObject(lastHist1.reqParam));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
		// Logs the stack state after every back press, whatever branch ran.
		pageStack.dump("CommonWebonBackPressed");
		return true;
	}

	/**
	 * Keeps the base error handling and then swaps the content for the error page; its confirm
	 * button (onClick) and back (isBackEnabled) both go home.
	 */
	@Override
	public void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
		super.onPageLoadError(view, errorCode, description, failingUrl);

		contentView.setVisibility(View.GONE);
		errorPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the load state that onPageLoadStarted began; the loading overlay is only hidden once
	 * the web view reports a URL.
	 */
	@Override
	public void onPageLoadFinished(WebView view, String url) {
		super.onPageLoadFinished(view, url);

		LogUtil.debug(logTag, "onPageFinished, url=" + url);
		LogUtil.debug(logTag, "onPageFinished getCookie - " + CookieManager.getInstance().getCookie(url));
		pageLoading = false;
		
		if (wrWebView.getUrl() != null) {
			resetLoadingState();
		}
	}

	/**
	 * Runs at the start of every page load. It first checks the security token, then intercepts
	 * the home page, and otherwise shows a loading indicator.
	 */
	@Override
	public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
		super.onPageLoadStarted(view, url, favicon);

		// Clearing here is what lets onResume tell that a load began after the last explicit load
		// call.
		currentUrl = null;
		
		LogUtil.debug(logTag, "onPageStarted, url=" + url);
		LogUtil.debug(logTag, "onPageStarted getCookie - " + CookieManager.getInstance().getCookie(url));

		// When AppConfig reports the app as installed but the token check fails, the load is
		// stopped and token registration is tried at once.
		if (AppConfig.getInstance().isInstalled()
				&& !SecurityManager.getInstance(context).checkToken()) {
			wrWebView.stopLoading();
			// A return value of 101 selects the not-installed message and any other value the
			// not-running message; ActionResultCallback receives the same value to act on after
			// the alert.
			int ret = SecurityManager.getInstance(context).registerToken("V3_LICENSE_KEY_PLACEHOLDER");
			int messageId = ret == 101 
					? R.string.alert_v3_not_installed_msg
					: R.string.alert_v3_not_running;
			AlertDialogHelper.showAlert(context, messageId, new ActionResultCallback(this, ret));
		} else if (url != null && CommonUtil.isHomePageUrl(url)) {
			wrWebView.stopLoading();
			mainActivity.goHome();
		} else {
			// Only URLs containing ServerConfig.appUrl can pick a loader style; all others, and
			// app URLs without the marker, use "NOR".
			if(url != null && url.contains(ServerConfig.appUrl) ) {
				if(url.indexOf("LOADING_TYPE") > -1) {	 
					// The type is the three characters after "LOADING_TYPE" and one separator:
					// ".../x.do?LOADING_TYPE=ABC&y=1" yields "ABC". The URL must hold at least
					// three characters after the separator, or substring throws.
					int typeIndex = url.indexOf("LOADING_TYPE") + "LOADING_TYPE".length() +1;
					String loadType = url.substring(typeIndex, typeIndex+3);
					showLoadingIndicator(loadType); 
				} else {
					showLoadingIndicator("NOR"); 
				}
			}else {
				showLoadingIndicator("NOR"); 
			}
			pageLoading = true;
		}
	}

	/**
	 * Returns true, meaning handled, for the three native schemes; other URLs go to the base
	 * class.
	 */
	@Override
	public boolean handleUrlOverride(WebView view, String url) {
		LogUtil.debug(logTag, "shouldOverrideUrlLoading, url=" + url);
		boolean result = true;
		// While the fragment is not visible, every URL is reported as handled and nothing runs, so
		// a hidden page cannot trigger native actions.
		if (isVisible()) {
			if (url.startsWith("iwebkey:")) {	// 키보드 보안
				openTransKey(url.substring("iwebkey:".length()), false);
			} else if (url.startsWith("iwebkeypin:")) {	// 키보드 보안
				openTransKey(url.substring("iwebkeypin:".length()), true);
			} else if (url.startsWith("iwebaction:")) {	// 네이티브 액션
				handleIWebAction(url.substring("iwebaction:".length()));
			} else {
				result = super.handleUrlOverride(view, url);
			}
		}
		return result;
	}


	/**
	 * Sends home page URLs to MainActivity.goHome instead of loading them; in that case currentUrl
	 * keeps its old value.
	 */
	@Override
	public void loadUrl(String url) {
		if (url != null && CommonUtil.isHomePageUrl(url)) {
			mainActivity.goHome();
		} else {
			super.loadUrl(url);
			currentUrl = url;
		}
	}
	

	/**
	 * Opens an SMS composer prefilled with msg for phoneNumber.
	 */
	@SuppressLint("NewApi")
	public void openSmsComposer(String msg, String phoneNumber){
		// From API 19 on, the number is URI-encoded and the intent is pinned to the default SMS
		// app when one is known, so no chooser appears.
		if (Build.VERSION.SDK_INT >= 19) {
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mainActivity);

			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
			sendIntent.putExtra("sms_body", msg);

			if (defaultSmsPackageName != null)  {
				sendIntent.setPackage(defaultSmsPackageName);
			}
			mainActivity.startActivity(sendIntent);
		} else {
			// On older versions the number is put in the URI without encoding, and an empty or
			// null number gives a bare "smsto:". This path is started for result with code 5000.
			StringBuilder smsUri = new StringBuilder(
					(phoneNumber == null || "".equals(phoneNumber)) ? "smsto:" : "smsto:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse(smsUri.toString()));
			intent.putExtra("sms_body", msg);
			mainActivity.startActivityForResult(intent, 5000);
		}
	}
	
	/**
	 * Like postData, records the URL after delegating so that onResume can see an explicit load
	 * happened.
	 */
	@Override
	public void loadUrlWithParams(String url, JSONObject params) {
		super.loadUrlWithParams(url, params);
		currentUrl = url;
	}

	@Override
	public void postData(String url, byte[] postData) {
		super.postData(url, postData);
		currentUrl = url;
	}

	/**
	 * ACTION_PARAM may be missing, in which case nothing changes; once present, autoLogin, push
	 * and sound are all required.
	 */
	public void handleAutoLoginSettings(JSONObject actionJson) throws JSONException {
		JSONObject actionParam = actionJson.optJSONObject("ACTION_PARAM");
		if (actionParam != null) {
			// A missing key throws JSONException here before any preference is written;
			// handleIWebAction catches it and shows its generic alert.
			String autoLogin = actionParam.getString("autoLogin");
			String pushAgree = actionParam.getString("push");
			boolean soundYn = "Y".equals(actionParam.getString("sound"));
			ConfigPrefs.setAutoLogin(context, autoLogin);
			ConfigPrefs.setPushKeyAgree(context, pushAgree);
			ConfigPrefs.setPushSoundEnabled(context, soundYn);
		}
	}
	
	/**
	 * Zeroes the stored badge count, then broadcasts BADGE_COUNT_UPDATE with a count of 0, this
	 * package's name and GateActivity as the class name.
	 */
	public void handleBadgeReset(JSONObject actionJson) {
		ConfigPrefs.setBadgeCount(context, 0);
		
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", "com.cyritro.smart.wwms.ui.GateActivity");
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Replies to ACTION_CALLBACK_FUNC with twelve quoted arguments: each encrypted field as
	 * received, followed by its value decrypted with the encKey from the same ACTION_PARAM.
	 */
	public void handlePaymentInfo(JSONObject actionJson) throws JSONException {
		String famCb = "";
		String type = "";		// 송금구분
		String point = "";		// 포인트 잔액
		String acctNo = "";		// 선택계좌번호
		String adsName = "";	// 수신자명
		String adsPhone = "";	// 수신자 휴대폰
		String myWibeeMoney = "";	// 머니 잔액
		
		famCb = actionJson.getString("ACTION_CALLBACK_FUNC");
		JSONObject actionParam = actionJson.getJSONObject("ACTION_PARAM");
		if (actionParam != null) {
			type = actionParam.getString("type");
			point = actionParam.getString("point");
			acctNo = actionParam.getString("acctNo");
			adsName = actionParam.getString("adsName");
			adsPhone = actionParam.getString("adsPhone");
			myWibeeMoney = actionParam.getString("myWibeeMoney");
			
			String keyAuth = actionParam.getString("encKey");
			
			String decType = "";
			String decPoint = "";
			String decacctNo = "";
			String decadsName = "";
			String decmyWibeeMoney = "";
			String decadsPhone = "";
			
			// All fields share one cipher keyed once; if any decrypt throws, the fields after it
			// keep "" while the earlier decrypted ones are kept. For example, a failure on acctNo
			// leaves decType and decPoint filled.
			try {
				StringCipher cipher = StringCipher.getInstance();
				cipher.setKey(keyAuth);
				decType = cipher.decrypt(type);
				decPoint = cipher.decrypt(point);
				decacctNo = cipher.decrypt(acctNo);
				decadsName = cipher.decrypt(adsName);
				decadsPhone = cipher.decrypt(adsPhone);
				decmyWibeeMoney = cipher.decrypt(myWibeeMoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Argument order is type, point, acctNo, adsName, adsPhone, myWibeeMoney, each raw
			// value first and its escaped decrypted value second.
			StringBuilder sb = new StringBuilder();
			sb.append(famCb).append("('").append(type).append("'").append(",").append("'").append(escapeJsString(decType)).append("'")
					.append(",").append("'").append(point).append("'").append(",").append("'").append(escapeJsString(decPoint))
					.append("'").append(",").append("'").append(acctNo).append("'").append(",").append("'")
					.append(escapeJsString(decacctNo)).append("'").append(",").append("'").append(adsName).append("'").append(",")
					.append("'").append(escapeJsString(decadsName)).append("'").append(",").append("'").append(adsPhone).append("'")
					.append(",").append("'").append(escapeJsString(decadsPhone)).append("'").append(",").append("'").append(myWibeeMoney)
					.append("'").append(",").append("'").append(escapeJsString(decmyWibeeMoney)).append("'").append(")");
			callJavascript(sb.toString());
		}
	}
	
	/**
	 * Only the error page's confirm button registers this listener, so the one handled id leads
	 * home.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			mainActivity.goHome();
			break;

		default:
			break;
		}
	}

	/**
	 * Restores a sensible page if the fragment comes back while a load it did not start explicitly
	 * was still running, or while showing the page titled "로그인".
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug(logTag, "onResume");
		// In that case the top stack entry is reopened, either as a native page or as baseUrl plus
		// actionUrl; its reqParam is not sent, and an empty stack goes home.
		if ((currentUrl == null) && (pageLoading || "로그인".equals(wrWebView.getTitle()))) {
			if(pageStack.size() > 0){			
				PageInfo pageInfo = pageStack.pop();				
				if(pageInfo.enabled){
					NativePageLauncher.startNativePage(context, pageInfo, true);
				}else{
					loadUrl(ServerConfig.baseUrl + pageInfo.actionUrl);
				}			
			}else{
				mainActivity.goHome();
			}
		}
		// Queues an InvalidateRunnable for this fragment 50 ms after resuming, which is after the
		// restore logic above.
		Handler handler = new Handler();
		handler.postDelayed(new InvalidateRunnable(this), 50);
	}
	
	/**
	 * Every activity started for result from here, such as the keypad or the contacts picker, also
	 * hides the loading overlay.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	    
		resetLoadingState();
	}

	/**
	 * Stores the page's callback name in callbackFunc for handleContactsResult, then opens a
	 * picker with request code 221.
	 */
	public void openContactsPicker(JSONObject actionJson, boolean isCustom) throws JSONException {
		String callback = actionJson.getString("ACTION_CALLBACK_FUNC");

		JSONObject actionParam = actionJson.getJSONObject("ACTION_PARAM");
		// popUpYN is optional; without it the previous popUpFlag value stays, which is "N" unless
		// an earlier request changed it.
		if (actionParam.has("popUpYN")) {
			popUpFlag = actionParam.getString("popUpYN");
		}

		callbackFunc = callback;
		Intent intent;
		// The custom ContactsPick screen returns a list extra, while the system picker on
		// Phone.CONTENT_URI returns a data URI; handleContactsResult tells them apart that way.
		if (isCustom) {
			intent = new Intent(context, ContactsPick.class);
		} else {
			intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
		}
		startActivityForResult(intent, 221);
	}

	/**
	 * Turns the keypad activity's result into "CALLBACK_FUNC('json')", reusing the page's original
	 * request JSON that the activity hands back.
	 */
	@SuppressLint("UseSparseArrays")
	private String buildTransKeyCallback(Intent data) throws JSONException {
		int errorCode = 1;
		String errorMsg = null;
		ArrayList<Parcelable> resultParcels = data
				.getParcelableArrayListExtra("extra_transkey_result_array");
		// Error code 1 means success. The loop keeps the first result whose code is not 1, so
		// results with codes 1 then 5 give ERROR_CODE 5 with that result's message.
		for (Parcelable parcel : resultParcels) {
			TransKeyResult r = (TransKeyResult) parcel;
			
			errorCode = r.error;
			errorMsg =  r.errorMessage;
			if(errorCode != 1){
				break;
			}
		}
		// The request JSON must hold CALLBACK_FUNC and KEYPADS, or JSONException reaches
		// onActivityResult, which shows the error alert.
		String requestJson = data.getStringExtra("extra_transkey_request_json");
		JSONObject json = new JSONObject(requestJson);
		json.put("ENC_KEY", data.getStringExtra("extra_transkey_secure_key"));
		// Success is sent as the string "0000" and failure as the raw integer code; ERROR_MSG is
		// always present and empty on success.
		json.put("ERROR_CODE", errorCode == 1 ? "0000" : errorCode);
		if(errorCode != 1){
			json.put("ERROR_MSG", errorMsg);			
		}else{
			json.put("ERROR_MSG", "");	
		}
		// Indexes results by seqNo so each KEYPADS entry can find its own result through SEQ_NO; a
		// keypad without a matching result is left unchanged.
		Map<Integer, TransKeyResult> resultMap = new HashMap<Integer, TransKeyResult>();
		for (Parcelable parcel : resultParcels) {
			TransKeyResult r = (TransKeyResult) parcel;
			resultMap.put(r.seqNo, r);
		}
		JSONArray keypads = json.getJSONArray("KEYPADS");
		for (int i = 0; i < keypads.length(); i++) {	// keypad
			JSONObject keypad = keypads.getJSONObject(i);
			TransKeyResult result = resultMap.get(keypad.getInt("SEQ_NO"));
			if (result != null) {
				keypad.put("ENC_DATA", result.cipherData);
				keypad.put("INPUT_LENGTH", Integer.toString(result.dataLength));
			}
		}
		// ENC_KEY here is the random key openTransKey placed in extra_transkey_secure_key,
		// returned so that the page can use it with ENC_DATA.
		StringBuilder sb = new StringBuilder();
		sb.append(json.getString("CALLBACK_FUNC")).append("('").append(json.toString()).append("')");
		String callback = sb.toString();
		// Only the key's length is logged, never its value.
		LogUtil.debug(logTag, "**************makeIWebKeyCallbackJavascript encKey length[" + json.optString("ENC_KEY").length() + "***********");
		// 로그에는 보안키를 남기지 않음
		JSONObject logJson = new JSONObject(json.toString());
		logJson.remove("ENC_KEY");
		LogUtil.debug(logTag, "makeIWebKeyCallbackJavascript, responseJson=" + logJson.toString(2));
		LogUtil.debug(logTag, "makeIWebKeyCallbackJavascript, javascript:" + json.getString("CALLBACK_FUNC"));
		return callback;
	}

	/**
	 * Sends the picked contact or contacts to callbackFunc; a null Intent, which the picker may
	 * return, ends the method with no callback.
	 */
	private void handleContactsResult(Intent data) {
		if (data == null)
			return;
		// Presence of this list is what identifies the custom picker; each contact becomes
		// {"name","phone"}, and the whole array is escaped for single quotes.
		ArrayList<ContactsData> contactList = data.getParcelableArrayListExtra("extra_result_contacts");	// 주소록 커스텀
		if(contactList!=null) {
			JSONArray jsonArray = new JSONArray();
			for(ContactsData contacts: contactList) {
				JSONObject temp = new JSONObject();
				try {
					temp.put("name", contacts.getName());
					temp.put("phone", contacts.getPhone());
				} catch (JSONException e) {}
				jsonArray.put(temp);
			}
			StringBuilder callback = new StringBuilder();
			callback.append(callbackFunc).append("('").append(escapeJsString(jsonArray.toString())).append("')");
			callJavascript(callback.toString());
		}else {
			// The system picker's URI is queried and only the first row is read; an empty cursor
			// leaves name and phone as "".
			Uri uri = data.getData();
			Cursor cursor = mainActivity.managedQuery(uri, null, null, null, null);

			String name = "", phone = "";
			if (cursor.moveToFirst()) {
				phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			}

			// Dashes are removed from the number, so "12-34-56" is sent as "123456".
			phone = phone.replaceAll("-", "");
			// With "N", the user edits the name in NameInputDialog first, and ScriptResultCallback
			// holds the phone until the dialog answers; otherwise the page gets "phone|name" at
			// once.
			if (popUpFlag.equals("N")) {
				Bundle args = new Bundle();
				args.putString("extra_popup_send_data", name);
				NameInputDialog inputDialog = new NameInputDialog();
				inputDialog.setArguments(args);
				inputDialog.setListener(new ScriptResultCallback(this,phone));
				inputDialog.show(mainActivity.getSupportFragmentManager().beginTransaction(), NameInputDialog.class.getSimpleName());
			} else {
				StringBuilder callback = new StringBuilder();
				callback.append(escapeJsString(phone + "|" + name));
				callback.insert(0, "('").insert(0, callbackFunc).append("')");
				callJavascript(callback.toString());
			}
			// The flag goes back to "N" after each system pick, so popUpYN applies to one request
			// only.
			popUpFlag = "N";

		}
	}

	// 자바스크립트 작은따옴표 문자열에 넣을 값 이스케이프
	private static String escapeJsString(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: "it's" becomes "it\'s" and "a\b" becomes "a\\b".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * The payload is URL-encoded JSON. Any exception here or in a handler, such as bad encoding,
	 * bad JSON or a missing required key, is caught and shown as a generic alert.
	 */
	private void handleIWebAction(String jsonEncoded) {
		try {
			String argsJson = URLDecoder.decode(jsonEncoded, "UTF-8");
			LogUtil.debug(logTag, "handleIWebAction, json=" + new JSONObject(argsJson).toString(2));
			JSONObject json = new JSONObject(argsJson);
			String actionCode = json.getString("ACTION_CODE");
			// The ACTION_CODE prefix picks the table: type 0 goes to the action codes and type 1
			// to the native codes; any other type is reported as unregistered.
			switch (IdCodeParser.parsePrefixType(actionCode)) {
			case 0:
				dispatchActionCode(json);
				break;
			case 1:
				dispatchNativeCode(json);
				break;
			default:
				AlertDialogHelper.showAlert(context, R.string.alert_not_registered_action_code_msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogHelper.showAlert(context, R.string.alert_web_action_arror_msg);
		}
	}

	/**
	 * Runs the handler for the numeric suffix of ACTION_CODE; unknown numbers are ignored without
	 * any message.
	 */
	private void dispatchActionCode(JSONObject json) throws JSONException {
			
		String actionCode = json.getString("ACTION_CODE");
		switch (IdCodeParser.parseNumericSuffix(actionCode)) {
		case 1002:
			mainActivity.logout();
			break;
		case 1004:
			mainActivity.goHome();
			break;
		case 1006:
			handlePinLogin(json);
			break;
		case 1007:
			handlePinConfirm(json);
			break;
		case 1008:
			handlePinSetting(json);
			break;
		case 1009:
			handleOpenAppPage(json);
			break;
		case 1010:
			handleCallbackOpenFlag(json);
			break;
		case 1011:
			handleLoadingVisibility(json);
			break;
		case 1013:
			mainActivity.closeCategoryMenu();
			break;
		case 1014:
			handleGetSettings(json);
			break;
		case 1016:
			openExternalUrl(json);
			break;
		case 1018:
			handleSnsShare(json);
			break;
		case 1020:
			handleClearSession(json);
			break;
		case 1022:
			handleAddHistory(json);
			break;
		case 1023:
			handleHistoryBack(json);
			break;
		case 1024:
			handleMarketLink(json);
			break;
		case 1025:
			handlePhoneCall(json);
			break;
		case 1027:
			handleCategoryMenuOpen(json);
			break;
		case 1034:
			handleSetRequestParam(json);
			break;
		case 1035:
			refreshSessionTime(json);
			break;
		// LOGIN_STATUS is required; only "Y" counts as logged in. mainActivity.onResume is then
		// called directly so the activity picks up the new state.
		case 1036:
			boolean isLoggedIn = false;
			JSONObject LoginJson = json.getJSONObject("ACTION_PARAM");
			String status = LoginJson.getString("LOGIN_STATUS");
			if (status != null && !"".equals(status)) {
				if ("Y".equals(status)) {
					isLoggedIn = true;
				}
			}
			LogUtil.debug(logTag, "Login Status Chagned ------- " + String.valueOf(isLoggedIn));
			SessionManager.getInstance().setLoggedIn(isLoggedIn);
			mainActivity.onResume();
			break;
		// Calls ACTION_CALLBACK_FUNC back at once with no arguments.
		case 1037:
			String dCallback = json.getString("ACTION_CALLBACK_FUNC");
			StringBuilder dCallbackBuilder = new StringBuilder();
			dCallbackBuilder.append(dCallback).append("()");
			callJavascript(dCallbackBuilder.toString());
			break;
		case 1040:
			openContactsPicker(json, false);
			break;
		case 1047:
			openContactsPicker(json, true);
			break;
		case 2000:
			savePinRegistrationTime(json);
			break;
		case 2002:
			handleAutoLoginSettings(json);
			break;
		case 2003:
			handleBadgeReset(json);
			break;
		// ACTION_PARAM.memberId is required and is passed to MainActivity.goHomeFromCallback.
		case 2004:
			String memberId = json.getJSONObject("ACTION_PARAM").getString("memberId");
			mainActivity.goHomeFromCallback(memberId);
			break;
		case 2005:
			handleJoinStatus(json);
			break;
		case 2006:
			resetSecureState(json);
			break;
		case 2007:
			handleOpenUrlInPage(json);
			break;
		case 2009:
			handleLastLoginTime(json);
			break;
		case 2010:
			handleHideTopBar(json);
			break;
		case 2011:
			handlePaymentInfo(json);
			break;
		case 2012:
			handleFirstLogin(json);
			break;
		case 2013:
			handleOpenOfferwall(json);
			break;
		case 2014:
			requestWithCallback(json.getString("ACTION_CALLBACK_FUNC"));
			break;
		case 2015:
			handleLaunchAppOrMarket(json);
			break;
		case 2016:
			requestResultWithCallback(json.getString("ACTION_CALLBACK_FUNC"));
			break;
		case 2017:
			handleServerUrl(json.getJSONObject("ACTION_PARAM"));
			break;
		case 2018:
			handleEncryptedDataRequest(json);
			break;
		case 9999:
			mainActivity.finishApp();
			break;
		default:
			break;
		}
	}

	/**
	 * native code 처리
	 */
	private void dispatchNativeCode(JSONObject json) throws JSONException {
		// Uses the same numeric suffix as dispatchActionCode but its own meanings: 1002 here asks
		// for push agreement, while the action table maps it to logout.
		String actionCode = json.getString("ACTION_CODE");
		switch (IdCodeParser.parseNumericSuffix(actionCode)) {
		case 1000:
			handleGetDeviceId(json);
			break;
		case 1001:
			handleGetEncryptedEntry(json);
			break;
		case 1002:
			handlePushAgreement(json);
			break;
		case 1013:
			saveActionValue(json);
			break;
		case 1014:
			returnStoredValue(json);
			break;
		case 2000:
			sendAccountInfo(json);
			break;
		case 2001:
			reportPdfViewerInstalled(json);
			break;
		default:
			break;
		}
	}

	/**
	 * JSON errors are caught here, so a malformed request is only logged, without the alert
	 * handleIWebAction would show.
	 */
	private void handleOpenOfferwall(JSONObject json) {
		try {
			JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
			String memberId = actionParam.getString("MEMBER_ID");
			mainActivity.openOfferwall(memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleLaunchAppOrMarket(JSONObject json) {
		mainActivity.launchAppOrMarket(json);
	}

	/**
	 * Chooses prodUrl when ServerConfig is in ConnectMode.REAL and testUrl in every other mode;
	 * any failure is only logged.
	 */
	private void handleServerUrl(JSONObject actionParam) {
		try {
			JSONObject actionInfo = actionParam.getJSONObject("ACTION_INFO");
			String openUrl;
			if (ServerConfig.getCurrentMode() == ConnectMode.REAL)
				openUrl = actionInfo.getString("prodUrl");
			else
				openUrl = actionInfo.getString("testUrl");

			mainActivity.openExternalUrl(openUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts the stored key value for the page and then clears the stored value, so a second
	 * request gets an empty string.
	 */
	private void handleEncryptedDataRequest(JSONObject actionJson) {
		try {
			String callback = actionJson.getString("ACTION_CALLBACK_FUNC");
			String keyAuth = ConfigPrefs.getKeyAuth(context);
			StringCipher cipher = StringCipher.getInstance();
			cipher.setKey("SCRIPT_CIPHER_KEY_PLACEHOLDER");
			String encrypted = "";
			// When nothing is stored, the empty string is sent as is. If encryption throws, the
			// stored value is not cleared and no callback is made.
			if (!keyAuth.equals("")) {
				encrypted = cipher.encrypt(keyAuth);
			}

			ConfigPrefs.setKeyAuth(context, "");

			// 콜백호출
			StringBuilder sb = new StringBuilder();
			sb.append(callback).append("('").append(encrypted).append("')");

			callJavascript(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Decodes the keypad request and starts CustomTransKeyActivity with code 100. The decoded JSON
	 * travels along unchanged so that buildTransKeyCallback can fill it in later.
	 */
	private void openTransKey(String requestJsonEncoded, boolean isPin) {
		try {
			String argsJson = URLDecoder.decode(requestJsonEncoded, "UTF-8");
			LogUtil.debug(logTag, "handleIWebKey, json=" + new JSONObject(argsJson).toString(2));
			JSONObject json = new JSONObject(argsJson);
			Intent intent = new Intent(context, CustomTransKeyActivity.class);
			intent.putExtra("extra_transkey_request_json", argsJson);
			intent.putExtra("extra_transkey_title", json.getString("TITLE"));
			// A fresh random key is sent with each request and comes back as ENC_KEY in the
			// callback JSON.
			intent.putExtra("extra_transkey_secure_key", CommonUtil.randomBytes());
			JSONArray keypads = json.getJSONArray("KEYPADS");
			ArrayList<TransKeyParam> tkParams = new ArrayList<TransKeyParam>();
			for (int i = 0; i < keypads.length(); i++) {	// keypad
				JSONObject keypad = keypads.getJSONObject(i);
				TransKeyParam tkParam = new TransKeyParam();

				// SEQ_NO, SECU_TYPE and LABEL_NAME are required; the other fields default through
				// opt* to "", 0 or false.
				tkParam.seqNo = keypad.getInt("SEQ_NO");
				tkParam.secuType = keypad.getString("SECU_TYPE");
				if ("C".equals(tkParam.secuType) || "C2".equals(tkParam.secuType)) {	// 보안키패드 설정(번호패드(S),비밀번호(C),보안번호(V),한글(K),영문(E),영문/한글(ek),한글버튼포함비밀번호(C2))
					tkParam.passwordMode = 1;
				} else {
					tkParam.passwordMode = 0;
				}
				tkParam.inputId = keypad.optString("INPUT_ID");	// 사용자가 입력할 데이터의 id
				tkParam.keypadType = keypad.optInt("KEYPAD_TYPE");	// 키패드 grop id
				tkParam.label = keypad.getString("LABEL_NAME");	// 입력박스 라벨
				tkParam.labelValue = keypad.optString("LABEL_VALUE");	// 라벨 value
				tkParam.hint = keypad.optString("HINT");	// 도움말 텍스트
				tkParam.minLength = keypad.optInt("MIN_LENGTH");	// 입력 최소 크기
				tkParam.maxLength = keypad.optInt("MAX_LENGTH");	// 입력 최대 크기
				// A MAX_LENGTH of exactly 52 is raised to 56; every other value is passed through.
				if(tkParam.maxLength == 52) tkParam.maxLength = 56;
				tkParam.showLengthLabel = false;
				if(keypad.optString("DISPLAY_INPUT_SIZE").equals("Y")){
					tkParam.showLengthLabel = true;
				}
				tkParams.add(tkParam);
			}
			intent.putExtra("extra_transkey_param_array", tkParams);
			// The PIN variant differs only by the extra_cert_list_type extra with value 32.
			if (isPin) {
				intent.putExtra("extra_cert_list_type", 32);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Errors only reach the log; unlike iwebaction links, a bad keypad request shows no
			// alert.
			startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or empty ACTION_PARAM opens certificate login; otherwise PIN login gets the
	 * parameters and callback. ACTION_CALLBACK_FUNC is required in both cases.
	 */
	private void handlePinLogin(JSONObject json) throws JSONException {
		JSONObject actionParam = json.optJSONObject("ACTION_PARAM");
		String callback = json.getString("ACTION_CALLBACK_FUNC");
		if (actionParam == null || actionParam.length() == 0) {
			mainActivity.openCertLogin();
		} else {
			mainActivity.openPinLogin(actionParam, callback);
		}
	}

	/**
	 * ACTION_PARAM may be null here and is passed on as is.
	 */
	private void handlePinConfirm(JSONObject json) throws JSONException {
		JSONObject actionParam = json.optJSONObject("ACTION_PARAM");
		String callback = json.getString("ACTION_CALLBACK_FUNC");
		mainActivity.openPinConfirm(actionParam, callback);
	}

	
	private void handlePinSetting(JSONObject json) {
		JSONObject actionParam = json.optJSONObject("ACTION_PARAM");
		mainActivity.openPinSetting(actionParam);
	}

	/**
	 * IS_OS_BROWSER "T" opens baseUrl plus ACTION_URL in an external viewer; otherwise the request
	 * becomes a PageInfo.
	 */
	private void handleOpenAppPage(JSONObject json) throws JSONException {
		String isExternalBrowser = json.getJSONObject("ACTION_PARAM").optString("IS_OS_BROWSER");
		if("T".equals(isExternalBrowser)){
			Uri url = Uri.parse(ServerConfig.baseUrl + json.getString("ACTION_URL"));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(url);
			startActivity(intent);
		}else{
			PageInfo pageInfo = new PageInfo(json);
			// Pages of another app are launched through its AppInfo, or its store page; an appId
			// unknown to AppConfig does nothing.
			if (!pageInfo.isOwnApp()) {
				AppInfo appInfo = AppConfig.getInstance().getAppInfo(pageInfo.appId);
				if (appInfo != null) {
					CommonUtil.launchAppOrStore(mainActivity, appInfo, pageInfo, new NoOpPopupListener(this));
				}
			} else {
				mainActivity.openPage(json);
			}
		}
	}
	
	/**
	 * ACTION_URL is required and is opened through MainActivity.openPopup with true.
	 */
	private void handleOpenUrlInPage(JSONObject json) throws JSONException {
		String actionUrl = json.getString("ACTION_URL");
		mainActivity.openPopup(actionUrl, true);
	}

	/**
	 * Arms or disarms the one-shot back callback. callbackFunc is shared with the contacts picker,
	 * so a later picker request replaces the name that back will call.
	 */
	private void handleCallbackOpenFlag(JSONObject json) throws JSONException {
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		boolean isOpen = "Y".equals(actionParam.getString("IS_OPEN"));
		if (isOpen) {
			callbackFunc = json.getString("ACTION_CALLBACK_FUNC");
			callbackOpen = true;
		} else {
			callbackOpen = false;
		}

	}

	/**
	 * IS_SHOW "Y" shows a loader of LOADING_TYPE, defaulting to "NOR"; a hide request is ignored
	 * while isLoading() reports true.
	 */
	private void handleLoadingVisibility(JSONObject json) throws JSONException {
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		boolean isShow = "Y".equals(actionParam.getString("IS_SHOW"));
		if (isShow) {
			String type = (actionParam.has("LOADING_TYPE")
					? actionParam.getString("LOADING_TYPE") 
					: "NOR");
			showLoadingIndicator(type);
		} else if (!isLoading()) {
			resetLoadingState();
		}
	}

	/**
	 * Replies with AppConfig's install status JSON as one quoted argument.
	 */
	private void handleGetSettings(JSONObject json) throws JSONException {
		String callback = json.getString("ACTION_CALLBACK_FUNC");
		JSONObject settingJson = AppConfig.getInstance().getInstallStatusJson(context);
		StringBuilder sb = new StringBuilder();
		sb.append(callback).append("('").append(settingJson.toString()).append("')");

		callJavascript(sb.toString());
	}

	/**
	 * Acts only when LAST_LOGIN_TIME differs from the stored value, so repeated reports of the
	 * same time do nothing.
	 */
	private void handleLastLoginTime(JSONObject json) throws JSONException {
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		if (actionParam != null) {
			String lastTime = actionParam.optString("LAST_LOGIN_TIME");
			if (!ConfigPrefs.getKeyResentTime(context).equals(lastTime)) {
				ConfigPrefs.setKeyResentTime(context, lastTime);
				ConfigPrefs.setMemberName(context, actionParam.optString("USER_NAME"));

				// After storing the time and USER_NAME, posts message 300 to MainActivity's
				// handler with a 500 ms delay.
				mainActivity.messageHandler.sendEmptyMessageDelayed(300, 500);
			}
		}

	}

	/**
	 * Hides the top bar; nothing in this class shows it again.
	 */
	private void handleHideTopBar(JSONObject json) {
		topNavigationBar.setVisibility(View.GONE);
	}

	/**
	 * Clears the session only while SessionManager reports a login.
	 */
	private void handleClearSession(JSONObject json) {
		if (SessionManager.getInstance().isLoggedIn()) {
			SessionManager.clearSession(context);
		}
	}

	/**
	 * Pushes the requested page but first replaces the top entry if both have the same path
	 * without the query string, so repeat visits do not pile up.
	 */
	private void handleAddHistory(JSONObject json) {
		// 전 주소
		String prevUrl = "";
		if (pageStack.size() > 0) {
			prevUrl = pageStack.peek().actionUrl;
			if (prevUrl.contains("?")) {
				prevUrl = prevUrl.substring(0, prevUrl.indexOf("?"));
			}
		}

		// 현재 주소
		PageInfo nextPage = new PageInfo(json);
		String cuttUrl = nextPage.actionUrl;
		if (cuttUrl.contains("?")) {
			cuttUrl = cuttUrl.substring(0, cuttUrl.indexOf("?"));
		}

		// 전주소와 현재 주소 비교
		if (prevUrl.equals(cuttUrl)) {
			pageStack.pop();
		}
		pageStack.push(nextPage);
		pageStack.dump("handleWebHistoryAdd");
	}

	/**
	 * The same pop-and-compare walk as the stack path of isBackEnabled, except that the full
	 * decoded URL is compared without stripping baseUrl and no dump is written.
	 */
	private void handleHistoryBack(JSONObject json) {
		if (pageStack.size() == 0) {	// 이전 화면이 없으면 홈으로 이동
			mainActivity.goHome();
		} else {
			PageInfo lastHist = pageStack.pop();
			if (lastHist.enabled) {
				NativePageLauncher.startNativePage(context, lastHist, true);
			} else {
				String currUrl = getCurrentUrl();
				try {
					currUrl = URLDecoder.decode(currUrl, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (!currUrl.endsWith(lastHist.actionUrl)) {
					if (TextUtils.isEmpty(lastHist.reqParam)) {
						loadUrl(ServerConfig.baseUrl + lastHist.actionUrl);
					} else {
						try {
							loadUrlWithParams(ServerConfig.baseUrl + lastHist.actionUrl, new JSONObject(lastHist.reqParam));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (pageStack.size() == 0) {
						mainActivity.goHome();
					} else {	// 한번 더
						PageInfo lastHist1 = pageStack.pop();
						if (lastHist1.enabled) {
							NativePageLauncher.startNativePage(context, lastHist1, true);
						} else {
							LogUtil.debug(logTag, "handleWebHistoryBack, mReqParam=" + lastHist1.reqParam);
							if (TextUtils.isEmpty(lastHist1.reqParam)) {
								loadUrl(ServerConfig.baseUrl + lastHist1.actionUrl);
							} else {
								try {
									loadUrlWithParams(ServerConfig.baseUrl + lastHist1.actionUrl, new JSONObject(lastHist1.reqParam));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	private void handlePushAgreement(JSONObject json) {
		mainActivity.sendPushAgreement();
	}

	/**
	 * Without APP_LINK_URL, opens the app by SCHEME or its MARKET_URL; otherwise the base class's
	 * launchOrInstallApp uses the link and the optional MESSAGE.
	 */
	private void handleMarketLink(JSONObject json) throws JSONException {
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		String appMarketUrl = actionParam.getString("MARKET_URL");
		String appScheme = actionParam.getString("SCHEME");
		String appLinkUrl = actionParam.optString("APP_LINK_URL");
		if (appLinkUrl == null || "".equals(appLinkUrl)) {
			AppInstallChecker.openAppOrMarket(context, appScheme, appMarketUrl);
		} else {
			launchOrInstallApp(appLinkUrl, appScheme, actionParam.optString("MESSAGE"));
		}
	}

	/**
	 * Devices without telephony get an alert. Only IS_JUST_CALL "N" opens the dialer; a missing or
	 * other value uses ACTION_CALL, which places the call directly.
	 */
	private void handlePhoneCall(JSONObject json) throws JSONException {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			AlertDialogHelper.showAlert(context, R.string.alert_not_supported_call);
		} else {
			JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
			String tel = "tel:" + actionParam.getString("TEL");
			Intent intent = null;
			if (!"N".equals(actionParam.optString("IS_JUST_CALL"))) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
			} else {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
			}
			startActivity(intent);
		}
	}

	/**
	 * An empty MESSAGE is rejected first. "M" sends message, a space and WEB_BUTTON by SMS; "W"
	 * shares the message and button separately through TalkLinkSender; any other type gets a
	 * toast.
	 */
	private void handleSnsShare(JSONObject json) throws JSONException {
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		String snsType = actionParam.optString("SNS_TYPE");
		String phoneNumber = actionParam.optString("SMS_PHONE_NUMBER");
		String message = actionParam.optString("MESSAGE");
		String webButton = actionParam.optString("WEB_BUTTON");
		if (TextUtils.isEmpty(message)) {
			ToastUtil.showToast(mainActivity, R.string.toast_message_sns_message_empty);
		} else if (!TextUtils.isEmpty(snsType)) {
			if ("M".equals(snsType)) {
				openSmsComposer(message + " " + webButton, phoneNumber);
			} else if ("W".equals(snsType)) {
				TalkLinkSender.getInstance(mainActivity).shareLink(message, webButton);
			} else {
				ToastUtil.showToast(mainActivity, R.string.toast_message_sns_type_empty);
			}
		} else {
			ToastUtil.showToast(mainActivity, R.string.toast_message_sns_type_empty);
		}
	}
	
	/**
	 * Asks for the category menu by broadcast under the same permission used for clearReceiver;
	 * PAGE_ID is added only when non-empty.
	 */
	private void handleCategoryMenuOpen(JSONObject json) throws JSONException {
		Intent i = new Intent("action_category_menu_open");
		JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
		String pageId = actionParam.optString("PAGE_ID");
		if (pageId.length() > 0) {
			i.putExtra("extra_page_id", pageId);
		}
		mainActivity.sendBroadcast(i, "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
	}

	/**
	 * Attaches REQ_PARAM to the top stack entry, so that going back to it later reloads it with
	 * loadUrlWithParams; an empty stack ignores the request.
	 */
	private void handleSetRequestParam(JSONObject actionJson) throws JSONException {
		JSONObject actionParam = actionJson.getJSONObject("ACTION_PARAM");
		String reqParam = actionParam.getString("REQ_PARAM");
		if (!pageStack.isEmpty()) {
			PageInfo lastHist = pageStack.peek();
			if (lastHist != null) {
				lastHist.reqParam = reqParam;
			}
		}
	}

	/**
	 * Replies with the device ID from AppInstallChecker as one quoted argument.
	 */
	private void handleGetDeviceId(JSONObject actionJson) throws JSONException {
		String keyAuth = AppInstallChecker.getDeviceId(context);

		String callback = actionJson.getString("ACTION_CALLBACK_FUNC");

		StringBuilder sb = new StringBuilder();
		sb.append(callback).append("('").append(keyAuth).append("')");

		callJavascript(sb.toString());
	}

	/**
	 * Encrypts the account and, when MainActivity has one, the ciid with the key from "entry"; the
	 * callback gets one argument, or two when ciid is present.
	 */
	private void handleGetEncryptedEntry(JSONObject actionJson) throws JSONException {
		String asn = CommonUtil.getGoogleAccount(context);
		String ciid = "";
		String callback = actionJson.getString("ACTION_CALLBACK_FUNC");

		JSONObject actionParam = actionJson.getJSONObject("ACTION_PARAM");
		String keyAuth = actionParam.getString("entry");

		StringCipher cipher = StringCipher.getInstance();
		cipher.setKey(keyAuth);
		try {
			asn = cipher.encrypt(asn);
			if (!mainActivity.getCiid().equals("")) {
				ciid = cipher.encrypt(mainActivity.getCiid()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		if (ciid.equals("")) {
			sb.append(callback).append("('").append(asn).append("')");
		} else {
			sb.append(callback).append("('").append(asn).append("','").append(ciid).append("')");
		}

		callJavascript(sb.toString());
	}

	/**
	 * Stores JOIN_YN and then tells MainActivity to send its sign-in event; a missing key skips
	 * both.
	 */
	private void handleJoinStatus(JSONObject json) {
		try {
			JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
			String joinYn = actionParam.getString("JOIN_YN");
			ConfigPrefs.setJoinYn(context, joinYn);
			mainActivity.sendSignInEvent();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * FIRST_YN is stored as received; a missing key is only logged.
	 */
	private void handleFirstLogin(JSONObject json) {
		try {
			JSONObject actionParam = json.getJSONObject("ACTION_PARAM");
			String firstYn = actionParam.getString("FIRST_YN");
			ConfigPrefs.setKeyFirstYn(context, firstYn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets join state to "N", badge count to 0, push agreement to "9", and both the guide and
	 * daily push flags to false.
	 */
	private void resetSecureState(JSONObject json) {
		ConfigPrefs.setJoinYn(context, "N");	
		ConfigPrefs.setBadgeCount(context, 0);	

		ConfigPrefs.setPushKeyAgree(context, "9");
		
		ConfigPrefs.setHasShownAppGuide(context, false);
		ConfigPrefs.setHasShownDayPushAgree(context, false);
	}

	/**
	 * MainActivity builds and calls the callback with the account value.
	 */
	private void requestWithCallback(String callback) {
		mainActivity.callJsWithGoogleAccount(callback);
	}

	/**
	 * MainActivity builds and calls the callback with the advertising ID.
	 */
	private void requestResultWithCallback(String callback) {
		mainActivity.callJsWithAdvertId(callback);
	}

	/**
	 * Type strings such as "NOR", or the three characters read in onPageLoadStarted, are passed to
	 * MainActivity.showLoading.
	 */
	private void showLoadingIndicator(String type) {
		mainActivity.showLoading(type);
	}
	
	/**
	 * Visibility of the error view is the only record of the error state; isBackEnabled checks it
	 * first.
	 */
	private boolean isErrorPageVisible() {
		return errorPage.getVisibility() == View.VISIBLE;
	}


	/**
	 * Used after load finishes, before activities started for result, and on hide requests.
	 */
	private void resetLoadingState() {
		mainActivity.hideLoadingView();
	}
	
}
