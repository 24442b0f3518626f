/*
 * Runs a two-step PIN setup: the secure keypad screen opens once for the PIN and again to confirm
 * it, then both cipher values go to the server with the login parameters. onCreate reads the
 * launching intent's extras (login JSON, target page, login-only flag) and opens the first keypad
 * under request code 101. onActivityResult stores each keypad's cipher text and, after the
 * confirmation returns as 102, calls submitPin. PinSettingResponseHandler takes the reply and
 * either moves on through finishAfterAction or starts again at the first keypad. Cancelling either
 * keypad clears the password and closes the screen.
 */
package com.cyritro.smart.wwms.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.NativePageLauncher;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity.CertListType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 핀설정 화면 **/
public class PINSetting extends BaseActivity {
	/**
	 * Package-visible so PinSettingResponseHandler logs under the same tag.
	 */
	static final String logTag = PINSetting.class.getSimpleName();

	/**
	 * Endpoint submitPin posts to: ServerConfig.callMbrJoinUrl from onCreate, replaced by baseUrl
	 * plus the login JSON's "target" when that JSON is present.
	 */
	String serviceUrl;
	/**
	 * Holds "backCd" from the login JSON. When it equals "MAIN", cancelling a keypad opens the app
	 * main path before finishing. Without a login JSON it stays null.
	 */
	String backCode;

	/**
	 * Sent as SEC_KEYPAD_KEYVAL. It may be preset from the login JSON, but the first keypad result
	 * always overwrites it.
	 */
	private String secureKey;
	private String secureKeyConfirm;
	/**
	 * Cipher text of the first entry. It is set to null on cancel or on a failed server reply.
	 */
	private String password;
	/**
	 * Cipher text of the confirmation entry, sent as PWD_CON.
	 */
	private String passwordConfirm;
	private JSONObject loginParams;
	/**
	 * Checked first in finishAfterAction, ahead of targetPage and the action code.
	 */
	private boolean onlyLogin;
	/**
	 * When set and onlyLogin is false, this native page opens after success.
	 */
	private String targetPage;

	/**
	 * 전용 자판 입력 데이터 수신 확인함수
	 */
	@SuppressLint("UseSparseArrays")
	private String extractPassword(Intent data, int requestCode)
			throws JSONException {
		// Stores the secure key in secureKey for requestCode 101, otherwise in secureKeyConfirm.
		// Returns the value of the last KEYPADS entry that has a matching result, or "" if none
		// match.
		String password = "";
		// Each result's seqNo ties it to one KEYPADS entry of the request JSON read below.
		ArrayList<TransKeyResult> result = data.getParcelableArrayListExtra("extra_transkey_result_array");

		if (requestCode == 101) {
			secureKey = data.getStringExtra("extra_transkey_secure_key");
		} else {
			secureKeyConfirm = data.getStringExtra("extra_transkey_secure_key");
		}

		String keypadRequestJSON= data.getStringExtra("extra_transkey_request_json");
		JSONObject keypadRequest = new JSONObject(keypadRequestJSON);

		// seqNo를 key로, TransKeyResult를 지닐 맵을 생성한다.
		Map<Integer, TransKeyResult> resultMap = new HashMap<Integer, TransKeyResult>();
		// A duplicate seqNo keeps only the last result.
		for (TransKeyResult item : result) {
			resultMap.put(item.seqNo, item);
		}

		JSONArray keypadsJSON = keypadRequest.getJSONArray("KEYPADS");
		// buildKeypadRequest defines a single entry with SEQ_NO 1, so the value returned is that
		// one result's cipherData.
		for (int i=0, imax=keypadsJSON.length(); i<imax; i++) {
			JSONObject keypadJSON = keypadsJSON.getJSONObject(i);
			TransKeyResult item = resultMap.get(keypadJSON.getInt("SEQ_NO"));
			if (item != null) {
				password = item.cipherData;
			}
		}

		return password;
	}

	/**
	 * Only 101 selects the PIN-setting keypad. Any other code selects CERT_LOGIN_CHECK, which
	 * launchTransKeyActivity starts with request code 102. Trace: startTransKey(64) →
	 * CERT_LOGIN_CHECK → startActivityForResult(..., 102) → onActivityResult case 102.
	 */
	void startTransKey(int requestCode) {
		if (requestCode == 101) {
			launchTransKeyActivity(CertListType.CERT_PIN_SET_SETTING);
		} else {
			launchTransKeyActivity(CertListType.CERT_LOGIN_CHECK);
		}
	}

	/**
	 * 입력 완료후 실행
	 */
	void finishAfterAction(int actionCode, String returnUrl) {
		// The checks run in order: onlyLogin wins over targetPage, and actionCode matters only
		// when neither applies. Every branch ends in finish().
		if (onlyLogin) {
			// 로그인만 필요한 경우
			finish();
		} else if (targetPage != null) {
			PageInfo pageInfo = new PageInfo(targetPage);
			NativePageLauncher.startNativePage(context, pageInfo);
			finish();
		} else {
			// API 연결이 필요한 경우
			switch (actionCode) {
			// Only action 1005 opens returnUrl before closing. Every other code just closes.
			case 1005: // API
				// 최종 입력으로 시스템에 보여질 서비스 리턴
				openUrlWithJsonQuery(returnUrl);
				finish();
				break;

			default:
				finish();
				break;

			}
		}
	}

	/**
	 * Turns each KEYPADS entry from buildKeypadRequest into a TransKeyParam and starts
	 * SecurityCardTransKeyActivity for a result. Missing optional fields fall back to 0 or "". A
	 * missing SEQ_NO, SECU_TYPE or LABEL_NAME throws and is caught below, and then no keypad
	 * opens.
	 */
	private void launchTransKeyActivity(int certListType) {
		try {
			JSONObject keypadRequest = buildKeypadRequest();
			JSONArray keypadsJSON = keypadRequest.getJSONArray("KEYPADS");
			ArrayList<TransKeyParam> paramsList = new ArrayList<TransKeyParam>();

			for (int i=0, imax=keypadsJSON.length(); i<imax; i++) {
				JSONObject keypadJSON = keypadsJSON.getJSONObject(i);
				TransKeyParam item = new TransKeyParam();
				item.seqNo = keypadJSON.getInt("SEQ_NO");
				item.secuType = keypadJSON.getString("SECU_TYPE");
				item.randomNo = keypadJSON.optInt("RND_NO");
				item.inputId = keypadJSON.optString("INPUT_ID");
				item.keypadType = keypadJSON.optInt("KEYPAD_TYPE");
				item.label = keypadJSON.getString("LABEL_NAME");
				item.hint = keypadJSON.optString("HINT");
				item.minLength = keypadJSON.optInt("MIN_LENGTH");
				// A MAX_LENGTH of 52 is passed on as 56. Other values, such as the 6 set in
				// buildKeypadRequest, are kept.
				item.maxLength = keypadJSON.optInt("MAX_LENGTH") == 52 ? 56 : keypadJSON.optInt("MAX_LENGTH");

				paramsList.add(item);
			}

			Intent intent = new Intent(context, SecurityCardTransKeyActivity.class);
			intent.putExtra("extra_transkey_param_array", paramsList);
			// Forwards the login JSON this screen received, unchanged.
			intent.putExtra("extra_login_json_param", getIntent().getStringExtra("extra_login_json_param"));
			intent.putExtra("extra_cert_list_type", certListType);
			intent.putExtra("extra_login_type", 102);
			// extractPassword later reads a request JSON under this same key from the result
			// intent and matches results to it by SEQ_NO.
			intent.putExtra("extra_transkey_request_json", keypadRequest.toString());
			intent.putExtra("extra_transkey_title", keypadRequest.optString("TITLE"));

			// Both branches send a fresh CommonUtil.randomBytes() value. Only the request code
			// differs: 101 for the PIN and 102 for the confirmation, which onActivityResult
			// switches on.
			if (certListType == CertListType.CERT_PIN_SET_SETTING) {
				intent.putExtra("extra_transkey_secure_key", CommonUtil.randomBytes());
				startActivityForResult(intent, 101);
			} else {
				intent.putExtra("extra_transkey_secure_key", CommonUtil.randomBytes());
				startActivityForResult(intent, 102);
			}

			// Zero resources turn off the opening animation.
			overridePendingTransition(0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the extras, then opens the first keypad whether or not the login JSON parsed.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		onlyLogin = intent.getBooleanExtra("extra_only_login", false);
		targetPage = intent.getStringExtra("extra_target_native_page");
		String loginJson = intent.getStringExtra("extra_login_json_param");
		if (loginJson != null) {
			try {
				loginParams = new JSONObject(loginJson);
				// With target "a/b", the URL becomes ServerConfig.baseUrl + "a/b".
				serviceUrl = ServerConfig.baseUrl
						+ loginParams.optString("target");
				backCode = "";
				if(loginParams.optString("backCd") != null) {
					backCode = loginParams.optString("backCd");
				}
				
				// An empty or absent value leaves secureKey unchanged.
				String secureKeypadVal = loginParams.optString("SEC_KEYPAD_KEYVAL");
				if (secureKeypadVal.length() > 0) {
					secureKey = secureKeypadVal;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startTransKey(101);
	}

	/**
	 * 패스워드 값을 초기화
	 *
	 */
	final void clearPassword() {
		password = null;
	}

	/**
	 * 키패드 요청 데이터를 생성
	 */
	private JSONObject buildKeypadRequest() throws JSONException {
		// Builds a fixed request with one numeric keypad entry, six digits minimum and maximum.
		// launchTransKeyActivity reads KEYPADS and TITLE from it and also passes the whole JSON
		// along.
		JSONObject keypadRequest = new JSONObject();
		keypadRequest.put("PLAIN_SIGN_DATA", "");
		keypadRequest.put("OTP_KIND", "U");
		keypadRequest.put("SERIAL_NO", "");
		keypadRequest.put("ENC_KEY", "");
		keypadRequest.put("SVR_CERT", "");	// server certificate
		keypadRequest.put("DEVICE_TYPE", "P");
		keypadRequest.put("SCRT_MNS", "O");
		keypadRequest.put("CALLBACK_FUNC", "");
		keypadRequest.put("IS_LOGIN", 0);
		keypadRequest.put("IDN_DATA", "");

		keypadRequest.put("TITLE", "핀번호 로그인");

		// 키패드에 대한 정보
		JSONArray keypadsJSON = new JSONArray();
		JSONObject keypadJSON = new JSONObject();
		keypadJSON.put("INPUT_ID", "");
		keypadJSON.put("LABEL_NAME", "핀번호 6자리 입력");
		keypadJSON.put("HINT", "숫자 6자리");
		keypadJSON.put("RND_NO", 0);
		keypadJSON.put("MIN_LENGTH", 6);
		keypadJSON.put("MAX_LENGTH", 6);
		keypadJSON.put("KEYPAD_TYPE", 1); // 넘버패드
		keypadJSON.put("SECU_TYPE", "O");
		// extractPassword matches keypad results by this SEQ_NO.
		keypadJSON.put("SEQ_NO", 1);
		keypadsJSON.put(keypadJSON);
		keypadRequest.put("KEYPADS", keypadsJSON);

		return keypadRequest;
	}

	/**
	 * Copies every login JSON key into the request as a string and URL-encodes only "target" as
	 * UTF-8, so target "a b" is sent as "a+b". The PIN fields are added afterwards, so a login key
	 * with the same name is replaced. A JSONException is only logged, and the request is still
	 * sent with whatever was added so far.
	 */
	public void submitPin() {
		JSONObject requestParam = new JSONObject();
		try {
			if (loginParams != null) {
				Iterator<String> itkey = loginParams.keys();

				while (itkey.hasNext()) {
					String key = itkey.next();
					if (key.equals("target")) {
						try {
							requestParam.put(key, URLEncoder.encode(loginParams.getString(key), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						requestParam.put(key, loginParams.getString(key));
					}
				}
			}

			requestParam.put("LOGIN_REQ_TYPE","PIN");
			requestParam.put("SEC_KEYPAD_KEYVAL",secureKey);
			// org.json's put removes a key whose value is null, so a cleared password or unset key
			// leaves that field out rather than sending null.
			requestParam.put("PWD",password);
			requestParam.put("SEC_KEYPAD_KEYVAL_CON",secureKeyConfirm);
			requestParam.put("PWD_CON",passwordConfirm);
			requestParam.put("TWO_ERR_RELOGIN_YN","N");
			requestParam.put("PIN_CREATE_DATE",ConfigPrefs.getKeyPinNumberDate(context));

		} catch (JSONException e) {
			LogUtil.error(logTag, e.getMessage(), e);
		}

		// The reply goes to PinSettingResponseHandler, which calls back into this activity.
		TransactionRequester requester = new TransactionRequester(context);
		requester.request(serviceUrl, "BRLGN0008", "c019382", requestParam,
				new PinSettingResponseHandler(this, this));
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the closing animation on every finish, including those triggered by the
		// handlers and dialog callbacks.
		overridePendingTransition(0, 0);
	}

	/**
	 *
	 * 키패드 화면의 결과 값을 받음
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.debug(logTag, "onActivityResult" +
				", requestCode=" + requestCode +
				", resultCode=" + resultCode +
				", data=" + intent);
		// 101 is the first PIN entry and 102 the confirmation; any other code is ignored. Any
		// result other than RESULT_OK, such as a cancel, takes the else branch.
		switch (requestCode) {
			case 101: {
				if (resultCode == Activity.RESULT_OK) { // 2.키패드 화면에서 완료 버튼을 누른 경우
					try {
						password = extractPassword(intent, 101);
						// 64 is not 101, so startTransKey picks CERT_LOGIN_CHECK and this result
						// comes back as 102.
						startTransKey(64);
					} catch (JSONException e) {
						e.printStackTrace();
						// After a parse error, the retry dialog starts over from the first keypad.
						AlertDialogHelper.showAlert(context, R.string.alert_transkey_error_msg, new PinSettingRetryCallback(this));
					}
				} else { // 3.1 키패드 화면에서 취소 버튼을 누른 경우
					// Cancelling drops the entered PIN. With backCd "MAIN", the main page opens
					// before this screen closes.
					clearPassword();
					if ("MAIN".equals(backCode)) {
						openUrlWithJsonQuery(ServerConfig.appMainPath);
					}
					finish();
				}
				break;
			}
			case 102: {
				if (resultCode == Activity.RESULT_OK) { // 2.키패드 화면에서 완료 버튼을 누른 경우
					try {
						// The submit happens only after both entries are stored.
						passwordConfirm = extractPassword(intent,102);
						submitPin();
					} catch (JSONException e) {
						e.printStackTrace();
						// After a parse error, this dialog reopens only the confirmation keypad,
						// so the first entry is kept.
						AlertDialogHelper.showAlert(context, R.string.alert_transkey_error_msg, new PinSettingKeypadCallback(this));
					}
				} else { // 3.1 키패드 화면에서 취소 버튼을 누른 경우
					clearPassword();
					if ("MAIN".equals(backCode)) {
						openUrlWithJsonQuery(ServerConfig.appMainPath);
					}
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_login);

		serviceUrl = ServerConfig.callMbrJoinUrl;

		// Must run after the default URL is set, or that default would overwrite the target-based
		// URL.
		initFromIntent();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
