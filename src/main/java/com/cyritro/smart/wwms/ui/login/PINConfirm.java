/*
 * Collects a six-digit PIN through SecurityCardTransKeyActivity and sends it to a server check
 * whose address can come from the login parameters. onCreate sets a default check URL, then
 * readIntentExtras reads the flags and login JSON and launches the keypad straight away with
 * request code 101. onActivityResult takes the keypad's cipher text and key value and calls
 * sendLoginRequest, which merges the login parameters with fixed fields and device data into one
 * body. The password and secureKey fields carry state from the keypad result into that request,
 * and handleLoginResult chooses where to go once a result arrives.
 */
package com.cyritro.smart.wwms.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.NativePageLauncher;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity.CertListType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PINConfirm extends BaseActivity {
	
	static final String TAG = PINConfirm.class.getSimpleName();
	
	
	
	
	
	
	
	
	
	// login info
	
	String loginCallback;
	/**
	 * Holds the cipherData of the keypad result, not the typed digits; set in onActivityResult and
	 * nulled by clearPassword.
	 */
	private String password;
	/**
	 * Starts from SEC_KEYPAD_KEYVAL in the login JSON when that is non-empty, then is replaced by
	 * the string returned from the keypad, and is sent back as SEC_KEYPAD_KEYVAL.
	 */
	private String secureKey;
	/**
	 * Stays null when the extra is absent or is not valid JSON; the request then carries only the
	 * fixed fields.
	 */
	private JSONObject loginParams;
	private String targetNativePage;
	private boolean onlyLogin;

	
	/**
	 * Gets a default in onCreate, which readIntentExtras replaces whenever the login JSON parses.
	 */
	String loginUrl;
	
	
	
	
	

	
	Timer timer;

	
	
	
	String lockReturnUrl;
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean secureKeyTimeExceed = intent.getBooleanExtra("extra_secure_key_valid_time_exceed", false);
		// Only a true flag reacts; the reset callback gets this activity, and any other new intent
		// changes nothing.
		if (secureKeyTimeExceed) {
			AlertDialogHelper.showAlert(context, R.string.login_alert_valid_time_exceed, new PinConfirmResetCallback(this));
			return;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pin_login);

        // Must come before readIntentExtras, which may overwrite it with the URL from the login
        // parameters.
        loginUrl = ServerConfig.baseUrl + "/pinCheck.do" +"?goReturnUrl=/mbrModify.do";
		
		readIntentExtras();
		
		overridePendingTransition(0, 0);
	}
	
	private void readIntentExtras() {
		
		Intent intent = getIntent();
		onlyLogin = intent.getBooleanExtra("extra_only_login", false);
		targetNativePage = intent.getStringExtra("extra_target_native_page");
		loginCallback = intent.getStringExtra("extra_login_callback");
		String loginParamStr = intent.getStringExtra("extra_login_json_param");
		
		if (loginParamStr != null) {
			try {

				loginParams = new JSONObject(loginParamStr);
				// optString gives an empty string for a missing target, so the URL becomes
				// ServerConfig.baseUrl alone and the default path is lost.
				loginUrl = ServerConfig.baseUrl + loginParams.optString("target");
				String secKeyVal = loginParams.optString("SEC_KEYPAD_KEYVAL");
				// An empty value leaves secureKey unchanged, which is null on the first read.
				if (secKeyVal.length() > 0) {
					secureKey = secKeyVal;
				}
				
			} catch (JSONException e) {
				// On a parse failure loginParams stays null and loginUrl keeps its default, yet
				// the keypad is still launched below.
				e.printStackTrace();
			}				
		}
		
		startTransKey();
		
			
	}
	
	
	final void startTransKey() {
		launchTransKeyPad();
	}
	
	final void clearPassword() {
		password = null;
	}
	
	
	/**
	 * SEQ_NO, SECU_TYPE and LABEL_NAME use getters that throw JSONException when the key is
	 * missing; the other fields fall back to 0 or an empty string.
	 */
	private ArrayList<TransKeyParam> buildTransKeyParamList(JSONArray passwordData) throws JSONException {
		
		ArrayList<TransKeyParam> params = new ArrayList<TransKeyParam>();
		
		for (int i = 0; i < passwordData.length(); i++) {
			JSONObject obj = passwordData.getJSONObject(i);
			
			TransKeyParam param = new TransKeyParam();
			
			param.seqNo = obj.getInt("SEQ_NO");
			param.secuType = obj.getString("SECU_TYPE");
			param.randomNo = obj.optInt("RND_NO");
			param.inputId = obj.optString("INPUT_ID");

			param.keypadType = obj.optInt("KEYPAD_TYPE");
			param.label = obj.getString("LABEL_NAME");
			param.hint = obj.optString("HINT");
			param.minLength = obj.optInt("MIN_LENGTH");
			// A MAX_LENGTH of 52 is stored as 56 and any other value is kept; the PIN keypad sends
			// 6, so it stays 6.
			param.maxLength = obj.optInt("MAX_LENGTH") == 52 ? 56 : obj.optInt("MAX_LENGTH");
		
			
			params.add(param);
		}
		
		return params;
	}
	
	/**
	 * Describes one keypad with a length of exactly six and SEQ_NO 1; extractPassword later
	 * matches results to keypads by that SEQ_NO.
	 */
	private JSONObject buildTransKeyRequest() throws JSONException {
		
		JSONObject obj = new JSONObject();
		
		obj.put("PLAIN_SIGN_DATA", "");
		obj.put("OTP_KIND", "U");
		obj.put("SERIAL_NO", "");
		obj.put("ENC_KEY", "");
		obj.put("SVR_CERT", "");
		obj.put("DEVICE_TYPE", "P");
		obj.put("SCRT_MNS", "O");
		obj.put("CALLBACK_FUNC", "");
		obj.put("IS_LOGIN", 0);
		obj.put("IDN_DATA", "");
		obj.put("TITLE", "핀번호 로그인");
		
		JSONArray keypads = new JSONArray();
		
		
		JSONObject p = new JSONObject();
		p.put("INPUT_ID", "");
		p.put("LABEL_NAME", "핀번호 6자리 입력");
		p.put("HINT", "숫자 6자리");
		p.put("RND_NO", 0);
		p.put("MIN_LENGTH", 6);
		p.put("MAX_LENGTH", 6);
		p.put("KEYPAD_TYPE", 1);
		p.put("SECU_TYPE", "O");
		p.put("SEQ_NO", 1);
		keypads.put(p);
		
		obj.put("KEYPADS", keypads);
		
		return obj;
	}
	
	
	private void launchTransKeyPad() {
		
		try {

			JSONObject body = buildTransKeyRequest();
			JSONArray passwordData = body.getJSONArray("KEYPADS");
			ArrayList<TransKeyParam> params = buildTransKeyParamList(passwordData);

			Intent i = new Intent(context, SecurityCardTransKeyActivity.class);
			i.putExtra("extra_transkey_param_array", params);
			// Forwards the caller's login JSON unchanged, or null when it was not supplied.
			i.putExtra("extra_login_json_param", getIntent().getStringExtra("extra_login_json_param"));
			i.putExtra("extra_cert_list_type", CertListType.CERT_PIN_SET_CHECK);
			i.putExtra("extra_login_type", 102);
			i.putExtra("extra_transkey_request_json", body.toString());
			i.putExtra("extra_transkey_title", body.optString("TITLE"));
			
			// A fresh random key is passed on each launch; the result carries a string under the
			// same extra name, which extractPassword reads.
			byte[] genSecureKey = CommonUtil.randomBytes();
			i.putExtra("extra_transkey_secure_key", genSecureKey);
			
			// Request code 101 is the only one onActivityResult handles.
			startActivityForResult(i, 101);
			overridePendingTransition(0, 0);
				
		} catch (Exception e) {
			e.printStackTrace();
			
		}
				
	}
	
	
	/**
	 * Copies every login parameter as a string, URL-encoding only target in UTF-8, then puts the
	 * fixed fields; put replaces an existing key, so a SEC_KEYPAD_KEYVAL or PWD in loginParams is
	 * overwritten by secureKey or password.
	 */
	public void sendLoginRequest() {
		
		JSONObject body = new JSONObject();
		
		try {
			if(loginParams != null){
				@SuppressWarnings("unchecked")
				Iterator<String> it = loginParams.keys();
				while (it.hasNext()) {
					String key = it.next();
					if(key.equals("target")) {
						try {
							body.put(key, URLEncoder.encode(loginParams.getString(key), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						body.put(key, loginParams.getString(key));
					}
				}
			}
			body.put("LOGIN_REQ_TYPE", "PIN");
			body.put("PWD", password);
			body.put("TWO_ERR_RELOGIN_YN", "N");
			body.put("PSBZ_NO", "");
			body.put("SEC_KEYPAD_KEYVAL", secureKey);
			body.put("EMP_NO", "");

			
			body.put("_CUR_HPHONE_NO", getPhoneNumber(context));
			body.put("CUR_APP", "BRD");
			body.put("_CUR_VERSION_NO", AppInstallChecker.getVersionName(context));
			body.put("MCN_UNQ_INF_ID", ConfigPrefs.getGcmRegistrationId(context));
			body.put("PIN_CREATE_DATE", ConfigPrefs.getKeyPinNumberDate(context));
		} catch (JSONException e) {
			// A failure stops filling at that field, but the request below is still sent with the
			// body built so far.
			LogUtil.error(TAG, e.getMessage(), e);
		}
		
		TransactionRequester requester = new TransactionRequester(context);
		requester.request(loginUrl, "BRLGN0008", "c019382", body, new PinConfirmResponseHandler(this, this));
		
		
	}
	
	
	/**
	 * Checks onlyLogin first, then targetNativePage, then the result code; only 1005 opens
	 * targetUrl, and every branch ends by finishing.
	 */
	void handleLoginResult(int resultCode, String targetUrl) {
		
		if (onlyLogin) {
			
			finish();
			
		} else if (targetNativePage != null) {
			
			PageInfo pageInfo = new PageInfo(targetNativePage);
			NativePageLauncher.startNativePage(context, pageInfo);
			finish();
			
		} else {
			switch (resultCode) {
			
			case 1005 :
				openUrlWithJsonQuery(targetUrl);
				break;
			default :
				break;
			}
			        
			finish();
		}
		
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.debug(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data="
				+ data);

		// Results for any other request code are only logged.
		switch (requestCode) {
		
		case 101 :
			if (resultCode == RESULT_OK) {

				try {
					password = extractPassword(data);
					sendLoginRequest();
				} catch (JSONException e) {
					e.printStackTrace();
					// The activity is not finished here; the alert's callback gets this activity
					// to act on.
					AlertDialogHelper.showAlert(context, R.string.alert_transkey_error_msg, new PinConfirmClearCallback(this));
				}

			} else {
				// Cancelling the keypad, or any result other than RESULT_OK, drops the PIN and
				// closes the screen.
				clearPassword();
				finish();
				
			}
			break;

		
		}
	}
	
	
	/**
	 * Indexes the results by seqNo, so a later duplicate wins, then walks KEYPADS in request
	 * order; the password is the cipherData of the last keypad with a match, or an empty string
	 * when none matches.
	 */
	private String extractPassword(Intent data) throws JSONException {
		
		String password = "";
		
		ArrayList<TransKeyResult> results = data.getParcelableArrayListExtra("extra_transkey_result_array");
		// Overwrites the field as a side effect, even if the login JSON supplied a value.
		secureKey = data.getStringExtra("extra_transkey_secure_key");
		String transkeyReq = data.getStringExtra("extra_transkey_request_json");
		
		JSONObject reqObj = new JSONObject(transkeyReq);
		
		@SuppressLint("UseSparseArrays")
		Map<Integer, TransKeyResult> resultMap = new HashMap<Integer, TransKeyResult>();	//key:SEQ_NO, value:TransKeyResult
		for (TransKeyResult r : results) {
			resultMap.put(r.seqNo, r);
		}
		
		JSONArray array = reqObj.getJSONArray("KEYPADS");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			TransKeyResult r = resultMap.get(obj.getInt("SEQ_NO"));
			if (r != null) {
				password = r.cipherData;
			}
		}
		
		return password;
		
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Turns off the closing animation, matching the zero transitions used on open and keypad
		// launch.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels the timer only when one has been set.
		if (timer != null) {
			timer.cancel();
		}
	}
}
