/*
 * Drives the app's start-up screen as a chain of checks, where each step is started by the
 * previous step's callback: optional server choice, root and unknown-source checks, security
 * module registration, a server status request, an engine update, an init-data request and a
 * version check. The chain ends with push registration and MainActivity.onIntroLoadCompleted.
 * Dialog listener classes carry the flow between steps, and most failures end in an alert that
 * closes the app. Those listeners share state through package-private fields such as versionInfo,
 * securityManager and pendingV3Restart. The fragment must be attached to a MainActivity.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsarix.a3030.a3030;
import com.cyritro.smart.common.net.RequestTask;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.dialog.ButtonType;
import com.cyritro.smart.common.util.DeviceUtil;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.DisplayMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인트로 화면
 */
public class IntroFragment extends BaseFragment implements com.telsarix.v3mobileplus.interfaces.PackageListener {
	/**
	 * Set in onAttach and told when intro loading starts and when it completes.
	 */
	MainActivity mainActivity;
	/**
	 * Created in initSecurity, released by V3InstallListener and unregistered in onDestroy.
	 */
	SecurityManager securityManager;
	/**
	 * 서비스 클라이언트
	 */
	private TransactionRequester serviceClient;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	/**
	 * Result of registerToken; zero means registration succeeded, and 101 to 104 have their own
	 * messages in showV3Error.
	 */
	private int v3ErrorCode;
	/**
	 * Set by V3InstallListener; onResume then closes the app when the user returns to this screen.
	 */
	boolean pendingV3Restart;
	
	/**
	 * 애플리케이션 버전정보를 저장
	 */
	AppConfig versionInfo;

	/**
	 * 초기 프래그먼트 생성시 호출된다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 서버 선택 다이얼로그가 표시된다.
		if (selectServerHost()) {
			// The host dialog's listener repeats the safety check and security setup, so both are
			// skipped here.
			return;
		}
		
		// 루팅 등 기기 안전성을 검사한다.
		if (checkDeviceSafety()) {
			// An alert is showing: KillAppListener ends the app, and the second button of
			// UnknownSourceListener resumes with initSecurity.
			return;
		}
		
		// 보안모듈을 초기화한다.
		initSecurity();
	}
	
	/**
	 * Maps error codes 101 to 104 to their message strings; any other code leaves messageId at -1.
	 */
	private void showV3Error(int errorCode) {
		AlertDialogHelper dialogHelper;

		int messageId = -1;

		switch (errorCode) {
			case 101:
				messageId = R.string.alert_v3_not_installed_msg;
				break;
			case 102:
				messageId = R.string.alert_v3_new_version_msg;
				break;
			case 103:
				messageId = R.string.alert_v3_not_connectable_msg;
				break;
			case 104:
				messageId = R.string.alert_v3_invalid_licensekey_msg;
				break;
		}
		
		dialogHelper = new AlertDialogHelper(context);
		
		// The dialog button releases the security module and sets pendingV3Restart, so returning
		// to this screen closes the app.
		dialogHelper.show(R.string.alert_title_info, messageId,
				new V3InstallListener(IntroFragment.this));
	}
	
	/**
	 * A non-empty code goes on its own line before the message, e.g. code T004 gives "[T004]" then
	 * a newline then the text; an alert shown this way closes the app when dismissed.
	 */
	void showAlert(String code, String messageKey) {
		if (code != null && code.length() > 0) {
			messageKey = "[" + code + "]\n" + messageKey;
		}
		
		AlertDialogHelper.showAlert(context, messageKey,
				new V3ExitListener(this));
	}
	
	/**
	 * Starts a viewer for the link in a new task; with finishApp true the app closes right after,
	 * as the update dialogs ask for.
	 */
	void openUrl(String uri, boolean finishApp) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		
		// 앱을 종료한다.
		if (finishApp) {
			activity.finishApp();
		}
	}

	/**
	 * The listener is added before registering the token, so this fragment gets its callbacks.
	 * serviceClient is created only when the result is 0. requestInitData depends on it, and
	 * onDestroy null-checks it for the failure path.
	 */
	final void initSecurity() {
		securityManager = SecurityManager.getInstance(context);
		securityManager.addListener(this);
		
		String licenseKey = "V3_LICENSE_KEY_PLACEHOLDER";
		v3ErrorCode = securityManager.registerToken(licenseKey);
		
		if (v3ErrorCode != 0) {
			showV3Error(v3ErrorCode);
		} else {
			serviceClient = new TransactionRequester(context);
			// The status reply arrives in ServerResponseListener, which continues with
			// updateV3Engine when the service is available.
			checkServerStatus();
		}
	}

	/**
	 * 서버를 선택한다.
	 */
	private boolean selectServerHost() {
		// Returns true when the dialog is shown, which tells onCreate to stop; the mode is reset
		// first, and the dialog appears only outside REAL mode while the display mode is SHOW.
		boolean isShowDialog = false;
		
		ServerConfig.resetMode();

		// 현재 모드가 운영이 아니고, 쇼 모드라면, Server 선택 다이얼로그 표시
		if (ServerConfig.getCurrentMode() != ConnectMode.REAL
				&& ServerConfig.getDisplayMode() == DisplayMode.SHOW) {
			String[] items = { getString(R.string.mode_test) + " :\n" + "https://twww.service.example",
					getString(R.string.mode_real) + " :\n" + "https://www.service.example" };
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(R.string.select_connect_host);
			// The item indexes match HostChoiceListener: 0 is test and 1 is real.
			builder.setItems(items, new HostChoiceListener(this));
			// back 버튼 무시를 위해
			builder.setCancelable(false);
			builder.create().show();
			isShowDialog = true;
		}
		
		return isShowDialog;
	}

	/**
	 * 기기의 안전성을 검사한다.
	 */
	final boolean checkDeviceSafety() {
		// 보안경고는 한번만 표시한다.
		boolean hasUnknownSources = DeviceUtil.isUnknownSourcesAllowed(context);
		// True means an alert was shown and the caller must stop, leaving the next step to that
		// alert's listener.
		boolean result = false;

		// 루팅 탐지
		com.telsarix.a3030.CheckOptionsBuilder optionsBuilder = new com.telsarix.a3030.CheckOptionsBuilder();
		
		optionsBuilder.setRootCheck(true);
		
		com.telsarix.a3030.CheckOptions checkOptions = optionsBuilder.build();
		
		// A nonzero result with root checking enabled shows an alert whose button kills the app,
		// and this case takes precedence over the unknown-source warning.
		if (a3030.check(activity, "A3030_KEY_PLACEHOLDER", checkOptions) != 0) {
			AlertDialogHelper.showAlert(context,
					getString(R.string.root_check_msg),
					new KillAppListener(this));

			result = true;
		} else if (hasUnknownSources && !ConfigPrefs.isUnknownSourceCheckNotShow(context)) {
			// 보안경고
			AlertDialogHelper dialogHelper = new AlertDialogHelper(context);
			
			// Positive opens security settings and closes the app; negative stores the don't-show
			// flag and continues, so this warning does not come back after that choice.
			dialogHelper.setButtonText(DialogInterface.BUTTON_POSITIVE,
					R.string.move_unknown_source_setting);
			dialogHelper.setButtonText(DialogInterface.BUTTON_NEGATIVE,
					R.string.not_repaly);
			dialogHelper.show(R.string.alert_unknown_source_permitted,
					ButtonType.OK_CANCEL, new UnknownSourceListener(this));
			
			result = true;
		}

		return result;
	}

	/**
	 * 엔진 업데이트를 요청한다.
	 */
	@SuppressLint("HandlerLeak")
	final void updateV3Engine() {
		// Connects asynchronously; EngineUpdateHandler receives the 100 passed here and continues
		// with requestInitData.
		final dorlato.codeguard.agent.AgentManager agent = dorlato.codeguard.agent.AgentManager.getInstance();
		
		agent.set64Enabled(false);
		agent.connectAsync(context, CommonUtil
				.getAppCategory(context),
				ServerConfig.baseUrlWithSlash,
				new EngineUpdateHandler(this, agent), 100,
				5 * 1000);
	}
	
	/**
	 * 초기화 데이터를 조회한다.
	 */
	final void requestInitData() {
		// The engine callback is asynchronous and may arrive after the activity has started
		// finishing, so no request is sent then.
		if (activity.isFinishing()) {
			return;
		}
		
		// 초기화 데이터를 서버에 요청한다.
		String firstYn = ConfigPrefs.getKeyFirstYn(context);
		JSONObject parameter = new JSONObject();
		
		try {
			// If firstYn is null, put removes the key instead of throwing, and the request goes
			// without it.
			parameter.put("firstYn", firstYn);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Relies on serviceClient, which initSecurity creates only when registration succeeds; the
		// reply goes to InitDataCallback.
		serviceClient.request(ServerConfig.checkDeviceInfoUrl, "BRGTW0003",
				false, null, parameter, new InitDataCallback(this,
						activity));
	}

	/**
	 * 앱 버전을 확인한다.
	 */
	final void checkAppVersion() {
		// 현재 버전
		String currentVersion = DeviceUtil.getVersionName(context);
		// 최신버전, 최소 지원 버전
		String appVersion = versionInfo.appVersion;
		String minimumVersion = versionInfo.minVersion;
		
		// A null or non-numeric version shows the parsing alert, which closes the app.
		try {
			// 신버전 정보 팝업
			if (compareVersion(currentVersion, appVersion) < 0) {
				// Example: current 1.2.0 against latest 1.3 compares 2 < 3 and lands here; against
				// a minimum of 1.2 it compares equal, so the optional path applies.
				String link = versionInfo.storeUrl;

				// 최소 지원 버전보다 낮으면 업데이트를 요구한다.
				if (compareVersion(currentVersion, minimumVersion) < 0) {
					// Mandatory update: the dialog cannot be cancelled, and both of its buttons
					// end by closing the app.
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					
					dialog.setCancelable(false);
					dialog.setTitle(getResources().getString(R.string.alert_title_info));
					dialog.setMessage(versionInfo.updateMessage);
					dialog.setNegativeButton(getResources().getString(R.string.update),
							new UpdateDownloadListener(this, link));
					dialog.setPositiveButton(getResources().getString(R.string.update_cancle),
							new ExitDialogListener(this));
					
					dialog.show();
				} else {
					/**
					 * 선택 업데이트
					 * 업데이트 또는 다음번 업데이트를 선택할 수 있다.
					 **/
					String optionalUpdateDisplay = versionInfo.optionalUpdateDisplay;
					
					// Only the exact value "T" shows the optional dialog; any other value,
					// including null, goes straight on.
					if ("T".equals(optionalUpdateDisplay)) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						
						dialog.setCancelable(false);
						dialog.setTitle(getResources().getString(
								R.string.alert_title_info));
						dialog.setMessage(versionInfo.optionalUpdateMessage);
						dialog.setNegativeButton(getResources()
								.getString(R.string.update),
								new UpdateDownloadListener(this, link));
						dialog.setPositiveButton(getResources().getString(
								R.string.next_update),
								new UpdateCancelListener(this));
						
						dialog.show();
					} else {
						// 업데이트 안내 없이 다음 단계로 진행한다.
						proceed();
					}
				}
			} else {
				// The current version is equal to or newer than the latest, so start-up continues
				// with no dialog.
				proceed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert("T004", getString(R.string.alert_res_parsing_error_msg));
		}
	}

	/**
	 * 점(.)으로 나뉜 버전명을 마디마다 숫자로 비교한다. 없는 마디는 0으로 본다.
	 */
	private static int compareVersion(String left, String right) {
		// split drops trailing empty parts, but an empty part in the middle, as in "1..2", makes
		// parseInt throw.
		String[] l = left.split("\\.");
		String[] r = right.split("\\.");
		// Parts compare as numbers and not as text, so "1.10" against "1.9" gives 10 > 9 and
		// returns 1.
		for (int i = 0; i < Math.max(l.length, r.length); i++) {
			int a = i < l.length ? Integer.parseInt(l[i]) : 0;
			int b = i < r.length ? Integer.parseInt(r[i]) : 0;
			if (a != b) {
				// The first part that differs decides the result.
				return a < b ? -1 : 1;
			}
		}
		// Every part is equal once missing parts count as zero, e.g. "1.2" and "1.2.0".
		return 0;
	}
	
	/**
	 * 다음 단계로 진행한다.
	 */
	final void proceed() {
		// GCM 등록
		registerGcm();
		
		// Push registration runs in the background, so opening the main screen does not wait for
		// it.
		openMain();
	}

	/**
	 * 메인 화면을 연다.
	 */
	private void openMain() {
		mainActivity.onIntroLoadCompleted();
	}

	/**
	 * GCM 서비스에 등록을 요청한다.
	 */
	private void registerGcm() {
		try {
			// An exception while starting the task is only logged, so it cannot stop the main
			// screen from opening.
			new GcmRegisterTask(this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 서버 상태 체크를 요청한다.
	 */
	private void checkServerStatus() {
		// The reply goes to ServerResponseListener, which handles errors, cache clearing and the
		// service notice before the engine update.
		RequestTask task = new RequestTask(context,
				ServerConfig.smtcomUrl, null,
				new ServerResponseListener(this));
		// 타임아웃은 60초
		task.setConnectTimeout(60 * 1000);
		task.setReadTimeout(60 * 1000);
		
		task.execute();
	}

	/**
	 * The listener callbacks, registered in initSecurity and removed in onDestroy.
	 */
	@Override
	public void onPackageAdded() {
		activity.returnToMain();
	}

	@Override
	public void onPackageRemoved() {
		LogUtil.debug(logTag, "OnV3MobilePlusStarted");
	}

	/**
	 * Closes the app and reports true to its caller.
	 */
	public boolean c() {
		activity.finishApp();
		return true;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro, null);
		
		loadingImage = (ImageView) view
				.findViewById(R.id.iv_intro_loading);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		
		loadingImage.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (serviceClient != null) {
			serviceClient.cancel();
		}
		
		// Null if onCreate stopped at the host or safety dialog and initSecurity never ran.
		if (securityManager != null) {
			securityManager.removeListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		loadingAnimation.stop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Any other host activity fails fast, because the intro reports its progress through
		// MainActivity methods.
		if (!(activity instanceof MainActivity)) {
			throw new IllegalArgumentException(
					"the parent activity must be MainActivity");
		}
		
		mainActivity = (MainActivity) activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is set from the security error dialog, so coming back here after it closes the
		// app.
		if (pendingV3Restart) {
			activity.finishApp();
		}
	}
}
