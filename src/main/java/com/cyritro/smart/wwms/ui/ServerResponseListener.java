/*
 * Handles the server status reply requested by IntroFragment.checkServerStatus. An error code maps
 * to a message string and an alert that closes the app. Otherwise JSON flags decide whether the
 * web cache and a directory are cleared and whether a notice is shown. They also decide whether
 * the flow goes on to the engine update or stops with a service-unavailable alert. The app version
 * is saved after the cache step, so a later start can compare against it.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestResult;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONObject;

class ServerResponseListener implements RequestCallback {
	final IntroFragment intro;
	
	ServerResponseListener(IntroFragment intro) {
		this.intro = intro;
	}

	@Override
	public void onRequestComplete(String tag, RequestResult result) {
		String errorCode = result.getErrorCode();

		// A non-null error code always ends in showAlert, which puts the code in front of the
		// text; T006 to T020 share the generic I/O message, and an unlisted code shows an empty
		// message.
		if (errorCode != null) {
			String msg = "";

			if (errorCode.equals("T005")) {
				// 인터넷 동작 에러
				msg = intro.activity.getString(R.string.alert_unusable_internet_msg);
			} else if (errorCode.equals("T002")) {
				// 네트워크 타임아웃 에러
				msg = intro.activity.getString(R.string.alert_network_timeout_msg);
			} else if (errorCode.equals("T003")) {
				// 페이지 찾을 수 없음 에러
				msg = intro.activity.getString(R.string.alert_page_not_found_msg);
			} else if (errorCode.equals("T004")) {
				// 전송받은 패킷 파서 에러
				msg = intro.activity.getString(R.string.alert_res_parsing_error_msg);
			} else if (errorCode.equals("T006")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T999")) {
				msg = intro.activity.getString(R.string.alert_unknown_error_msg);
			} else if (errorCode.equals("T007")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T008")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T009")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T010")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T011")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T012")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T013")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T014")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T015")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T016")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T017")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T018")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T019")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			} else if (errorCode.equals("T020")) {
				msg = intro.activity.getString(R.string.alert_etc_io_error_msg);
			}
			
			intro.showAlert(errorCode, msg);
		} else {
			try {
				JSONObject resultData = result.getJsonData();
				
				// optString returns an empty string for a missing key, so an absent flag never
				// counts as "T".
				String clearcacshAvailable = resultData
						.optString("CLEARCACSH_AVAILABLE");
				String serviceNoticeAvailable = resultData
						.optString("NOTICE_AVAILABLE");
				String serviceNotice = resultData.optString("NOTICE_MESSAGE");
				String serviceAvailable = resultData
						.optString("SERVICE_AVAILABLE");
				
				LogUtil.debug(intro.logTag, "Clearcacsh Available : "
						+ clearcacshAvailable + ", Before App Version Name : "
						+ ConfigPrefs.getBeforeAppVersionName(intro.context));
				
				// 이전 버전과 최신 버전이 다를 경우 OR 서버에서 "T" 를 전송할 경우 캐시 초기화 한다.
				if (CommonUtil.hasVersionChanged(intro.context)
						|| "T".equals(clearcacshAvailable)) {
					// The version comparison comes before saveAppVersion below, so a first start
					// after an update still clears the cache.
					CommonUtil.clearWebViewCache(intro.context);
					CommonUtil.clearDirectory(null, intro.context);
					LogUtil.debug(intro.logTag, "Clearcacsh Success");
				}

				// 버전 정보 저장
				CommonUtil.saveAppVersion(intro.context);
				
				// Reads the same stored name that was logged above, now after saveAppVersion has
				// run.
				LogUtil.debug(intro.logTag, "Current App Version Name : "
						+ ConfigPrefs.getBeforeAppVersionName(intro.context));
				
				// 서비스 공지 설정시 해당 메시지 표시
				if ("T".equals(serviceNoticeAvailable)) {
					// With a notice the next step is decided in ServiceNoticeListener, which
					// receives the service flag; that flag is not checked on this path.
					AlertDialogHelper.showAlert(intro.context, serviceNotice,
							new ServiceNoticeListener(this, serviceAvailable));
				} else {
					// 서버 가동여부 체크
					if ("T".equals(serviceAvailable)) {
						// The service is up, so the flow continues to the engine update, whose
						// handler then requests init data.
						intro.updateV3Engine();
					} else {
						// Any value except "T", including a missing key, stops here; the alert's
						// button closes the app.
						AlertDialogHelper.showAlert(intro.context,
								R.string.alert_service_not_available,
								new ServiceUnavailableListener(this));
					}
				}
			} catch (Exception e) {
				// Any exception while reading the reply, such as a null JSON body, is reported as
				// a parsing error.
				intro.showAlert("T004", intro.activity.getString(R.string.alert_res_parsing_error_msg));
			}
		}
	}
}
