/*
 * Shows a web page in a popup screen set up from intent extras: the URL, an optional POST body, a
 * title and a close-button flag. onCreate configures the navigation bar and the WebView, then
 * either posts or loads the URL. Pages talk back through URL-encoded JSON actions given to
 * handleWebAction, which picks a handler by the action code's prefix type and number. One action
 * sets a JavaScript function that back press calls in place of closing, and another hands a result
 * string back to the caller and finishes.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.dialog.DialogCallback;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.config.IdCodeParser;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.widget.TopNavigationBar;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web 팝업을 띄워주는 액티비티
 *
 */
public class PopupWebActivity extends BaseActivity{
	private WebView webView ;
	private View loadingView ;
	private AnimationDrawable loadingAnimation ;
	/**
	 * Taken from extra_title; when present it replaces the default title set in onCreate.
	 */
	String title;	
	/**
	 * Set by handleCallbackSetting and read by onBackPressed, which calls it only while
	 * callbackEnabled is true.
	 */
	private String callbackFunction;//콜백함수 이름
	private boolean callbackEnabled;//콜백사용여부
	TopNavigationBar navigationBar ;
	DialogCallback primaryDialogCallback = new PopupNoopDialogCallback(this);
	DialogCallback secondaryDialogCallback = new PopupNoopDialogCallback(this);
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_web);

		// 상단 네비게이션 설정
		navigationBar = (TopNavigationBar) findViewById(R.id.ll_top_navigation_bar);
		
		Intent intent = getIntent();
		// 닫기 버튼 표시 여부에 따라 바 타입을 정한다.
		if(intent.hasExtra("extra_web_popup_show_close")) {
			if(!intent.getBooleanExtra("extra_web_popup_show_close", true)) {
				navigationBar.setBarType(4);
			}else {
				navigationBar.setBarType(3);
			}
		}else {
			navigationBar.setBarType(3);
		}
		
		navigationBar.setTitle(R.string.top_menu_ib_title);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setHorizontalScrollBarEnabled(false);
		// 세로 스크롤바가 겹치는 영역을 제거한다.
		webView.setVerticalScrollbarOverlay(true);
		// Dropping saved SSL choices and the cache, disk files included, means the popup does not
		// reuse SSL decisions or cached content from earlier loads.
		webView.clearSslPreferences();
		webView.clearCache(true);

		loadingView = findViewById(R.id.rl_loading_view);
		loadingAnimation = (AnimationDrawable)((ImageView)findViewById(R.id.iv_loading)).getBackground();
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 계좌번호, 비밀번호 입력 항목이 자동 입력되지 않도록 설정한다.
		webSettings.setSaveFormData(false);
		
		webSettings.setSavePassword(false);
		// The user agent keeps the WebView's default string and passes it through
		// TransactionRequester.buildUserAgent.
		webSettings.setUserAgentString(TransactionRequester.buildUserAgent(context, webSettings.getUserAgentString()));
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new PopupWebViewClient(this));
		webView.setWebChromeClient(new PopupChromeClient(this));
		
		String url = intent.getStringExtra("extra_url");
		byte[] postData = intent.getByteArrayExtra("extra_post_data");
		title = intent.getStringExtra("extra_title");
		
		if (title != null) {
			navigationBar.setTitle(title);
		}
		
		LogUtil.debug(TAG, "onCreate, url="+url);
		
		// Without a URL the popup stays blank; with POST data the URL is posted, otherwise it is
		// loaded with GET.
		if(url != null){
			if(postData != null){
				postData(url, postData);
			}else{
				loadUrl(url);
			}
		}
	}
	
	void loadUrl(String url){
		webView.loadUrl(url);
	}
	public void postData(String url,byte[] postData){
		webView.postUrl(url, postData);
	}
	
	@Override
	public void onBackPressed() {
		// While a callback is set, back press runs it in the page and the activity stays open;
		// e.g. a callback named fn runs as "javascript:fn();".
		if(callbackEnabled){			
			String javascript =  callbackFunction+"()";
			callJavascript(javascript);
		}else{
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	public void onPause() {
		super.onPause();
		
		if(webView != null){
			// WebView.onPause and onResume exist from API 11, the first level above
			// GINGERBREAD_MR1, so older devices skip them.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){  
				webView.onPause();
			}  
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(webView != null){
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){  
				webView.onResume();
			}
		}
	}	
	
	public void callJavascript(String javascript){
		LogUtil.debug(TAG, "callJavascript, url=javascript:"+javascript+";");
		// A javascript: URL runs the script in the current page without navigating away.
		webView.loadUrl("javascript:"+javascript+";");
	}
	
	void handleWebAction(String jsonStr){
		try{
			// The input is URL-encoded UTF-8 JSON; any failure in decoding, parsing, reading keys
			// or running the chosen action ends in the catch and shows the web action error alert.
			String jsonUtf8 = URLDecoder.decode(jsonStr, "UTF-8");
			LogUtil.debug(TAG, "handleIWebAction, json="+(new JSONObject(jsonUtf8)).toString(2));
			
			JSONObject json = new JSONObject(jsonUtf8);
			String actionCode = json.getString("ACTION_CODE");
			int prefix = IdCodeParser.parsePrefixType(actionCode);
			int number = IdCodeParser.parseNumericSuffix(actionCode);

			// 액션 코드의 접두 유형과 번호에 따라 처리한다.
			switch(prefix){
			// Only prefix type 0 is handled; any other prefix, or an unlisted number such as 1003,
			// is ignored without a message.
			case 0:
				switch(number){
				case 1010:
					handleCallbackSetting(json);
					break;
				case 1025:
					callPhone(json);
					break;
				case 1002:
					logout();
					break;
				case 1004:
					goHome();
					break;
				case 1033:
					returnResult(json);
					break;
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			AlertDialogHelper.showAlert(this, R.string.alert_web_action_arror_msg);
		}//end try
	}
	
	
	private void callPhone(JSONObject json) throws JSONException{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Devices with no phone radio get an alert instead of a dial attempt.
		if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
			AlertDialogHelper.showAlert(context, R.string.alert_not_supported_call);
		}else{
			JSONObject params = json.getJSONObject("ACTION_PARAM");
			// For example TEL "1234" gives "tel:1234"; ACTION_DIAL opens the dialer with the
			// number filled in and does not place the call.
			String telUri = "tel:" + params.getString("TEL");
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
    		startActivity(dialIntent);
		}//end if
	}

	/**
	 * Reads ACTION_PARAM.result and sends it back as extra_transfer_extra_cert_result with
	 * RESULT_OK; a missing key throws before the activity is finished.
	 */
	private void returnResult(JSONObject json) throws JSONException{
		JSONObject params = json.getJSONObject("ACTION_PARAM");
		String result = params.getString("result");
		
		Intent intent = new Intent();	        	
		intent.putExtra("extra_transfer_extra_cert_result", result); 	
		setResult(RESULT_OK, intent);        	
		finish();
	}
	
	/**
	 * IS_OPEN "Y" stores ACTION_CALLBACK_FUNC and enables the callback; any other value disables
	 * it, leaving the stored name unused.
	 */
	private void handleCallbackSetting(JSONObject json) throws JSONException{
		JSONObject params = json.getJSONObject("ACTION_PARAM");
		
		if ("Y".equals(params.getString("IS_OPEN"))){
			callbackFunction = json.getString("ACTION_CALLBACK_FUNC");
			callbackEnabled = true;
		}else{
			callbackEnabled = false;
		}
	}
	/**
	 * 로딩 화면을 보여준다.
	 */
	public void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
	}
	
	/**
	 * 로딩 화면을 숨긴다.
	 */
	public void hideLoading(){
		// INVISIBLE rather than GONE, so the loading view keeps its place in the layout while
		// hidden.
		loadingView.setVisibility(View.INVISIBLE);
		loadingAnimation.stop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
