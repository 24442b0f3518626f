/*
 * Hosts the app's main screen, which is built from web page fragments: a home page fragment, a
 * category menu page that slides in over it, and content pages swapped into a shared container
 * above them. An intro fragment is added at creation. Its start and completion callbacks begin the
 * home load and, together with the page state reports that every web fragment sends to
 * onPageStateChanged, decide when the intro is removed and when delayed messages go to
 * messageHandler. Requests from pages, from other activities' results and from new intents (push
 * data, page-move JSON, CIID, finish or home flags) all end in the same navigation methods:
 * openWebPage, startHome and openPage. Menu open requests made before the menu page has finished
 * loading are held in pendingMenuAction and replayed after it loads.
 */
package com.cyritro.smart.wwms.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.style.ApStyleManager;
import com.tnkfactory.ad.TnkSession;
import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.common.helper.PhoneNumberUtil;
import com.cyritro.smart.common.widget.ProgressListener;
import com.cyritro.smart.common.widget.SlidingLayout;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.IdCodeParser;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.AppInfo;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.data.PushData;
import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.popup.ExitConfirmDialog;

import java.net.URLDecoder;

import kr.co.quatavo.Quatavo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 홈 메인 액티비티.
 *
 */
public class MainActivity extends BaseActivity implements ProgressListener, WebPageListener {

	/** 슬라이딩 레이아웃 */
	SlidingLayout slidingLayout;

	/** 홈웹 프래그먼트 */
	HomeWebFragment homeWebFragment;

	/** 카테고리메뉴 프래그먼트 */
	CategoryMenuWebFragment categoryMenuFragment;

	/** 인트로 프래그먼트 */
	IntroFragment introFragment;

	/**
	 * 카테고리메뉴 보이기.
	 */
	private void showCategoryMenu() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Called only from onProgress on MENU_OPENING, so the menu page is shown as the slide
		// starts; hideCategoryMenu runs on MENU_CLOSED, so the page stays hidden whenever the menu
		// is fully closed.
		transaction.show(categoryMenuFragment);
		transaction.commit();
	}

	/**
	 * 카테고리메뉴 숨기기.
	 */
	private void hideCategoryMenu() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(categoryMenuFragment);
		transaction.commit();
	}

	/**
	 * 홈 프래그먼트를 화면에 표시.
	 */
	final void showHomeFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Used by startHome, startHomeWithUrl, onNewIntent and the first menu load to undo the
		// hide that openWebPage applies before it loads a content page.
		transaction.show(this.homeWebFragment);
		transaction.commit();
	}

	/**
	 * 홈 프래그먼트를 화면에서 가리기.
	 */
	private void hideHomeFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Only openWebPage hides the home page. It does so before showing a content page in the
		// container, and every path back to home shows it again.
		transaction.hide(this.homeWebFragment);
		transaction.commit();
	}

	/** 로그인 여부 */
	private boolean isLoggedIn;

	/** 로딩뷰 */
	private View loadingView;
	/** 홈화면 로딩뷰 */
	private View homeLoadingView;
	/** 로딩이미지 */
	private ImageView loadingImage;
	/** 홈화면 로딩이미지 */
	private ImageView homeLoadingImage;

	/** 로딩이미지 애니메이션 */
	private AnimationDrawable loadingAnimation;
	/** 홈화면 로딩이미지 애니메이션 */
	private AnimationDrawable homeLoadingAnimation;

	/** 카테고리 메뉴 오픈시 어두운 반투명 배경뷰 */
	private View darkTransparentView; 

	/** 개인화 팝업 레이아웃 */
	LinearLayout personalizationArea;

	/** 팝업 핸들러 */
	private Handler popupHandler;

	/** 팝업 숨김 태스크 */
	private Runnable popupHideTask;

	/**
	 * Set in onCreate from ViewConfiguration. Hardware keys are recorded as present in ConfigPrefs
	 * only when this and hasHardwareBackKey are both true.
	 */
	boolean hasPermanentMenuKey;

	/**
	 * Set in onCreate from KeyCharacterMap.deviceHasKey for the back key. It is combined with
	 * hasPermanentMenuKey before being stored.
	 */
	boolean hasHardwareBackKey;

	/**
	 * 개인화 팝업을 보여준다.
	 */
	final void showPersonalizationPopup() {
		this.personalizationArea.setVisibility(View.VISIBLE);
		TextView iv_custormer_intro = (TextView) findViewById(R.id.iv_custormer_intro);
		TextView iv_recent_connect_date = (TextView) findViewById(R.id.iv_recent_connect_date);

		iv_custormer_intro.setText(ConfigPrefs.getMemberName(this.context));
		iv_recent_connect_date.setText(getString(
				R.string.popup_personalization_text5, ConfigPrefs.getKeyResentTime(this.context)));

		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new HideViewClickListener(this));
		// The handler and the hide task are created together on the first call and reused after
		// that, so removeCallbacks below always targets the same task instance.
		if (this.popupHandler == null) {
			this.popupHandler = new Handler();
			this.popupHideTask = new HideViewRunnable(this);
		}
		if (this.popupHandler != null) {
			// Removing the pending task before posting makes a repeated call restart the
			// one-second timer instead of queuing a second hide.
			this.popupHandler.removeCallbacks(this.popupHideTask);
			this.popupHandler.postDelayed(this.popupHideTask, 1000);
		}
	}

	/** 푸시 알림함 이동을 이미 처리했는지 여부 */
	private boolean alarmHandled = false;

	/** 로딩 중 처리할 Javascript 콜백함수명. */
	private String pendingCallback = null;

	/**
	 * 푸시 동의 정보 전송이 아직 수행되지 않았는지 여부.
	 */
	private boolean agreeCheckPending = true;

	/**
	 * <pre>
	 * 전체동의가 필요한지 여부.
	 * 등록 토큰이 있고 푸시 동의 값이 "9"이며, 저장된 동의 정보가 유효하지 않으면 true.
	 */
	final boolean needsAgreement() {
		boolean needAgree = false;
		String pushAgreed = ConfigPrefs.getPushKeyAgree(this.context);
		String registrationToken = ConfigPrefs.getGcmRegistrationId(this.context);
		// This preference flag is treated as "stored agreement is valid". It is cancelled below
		// when the encrypted phone number no longer matches the saved one.
		boolean isLogin = ConfigPrefs.isHasShownDayPushAgree(this.context);
		String encPhoneNo = PhoneNumberUtil.getEncryptedPhoneNumber("");
		// 저장된 번호와 다르면 저장된 동의 정보는 무효
		if (isLogin
				&& !encPhoneNo
						.equals(ConfigPrefs.getSavedPhoneNumber(this.context))) {
			isLogin = false;
		}
		// Needs a non-empty registration token and a push agree value of exactly "9". Example:
		// token "t1", value "9", flag true but the phone number changed gives isLogin false, so
		// the method returns true. Any other agree value returns false.
		if (null != registrationToken
				&& registrationToken.length() >= 1
				&& "9".equals(pushAgreed)) {
			needAgree = true;
			if (isLogin) {
				needAgree = false;
			}
		}
		return needAgree;
	}

	/**
	 * 뱃지 카운트를 클리어한다.
	 * 
	 * @return 뱃지 클리어 요청을 보냈으면 true
	 */
	private boolean clearBadgeCount() {
		// Sends the badge reset only while the app guide flag is unset. It broadcasts a count of 0
		// for this package and the GateActivity class. A true result makes onIntroLoadCompleted
		// send message 100 after 3000 ms.
		boolean badgeCleared = false;
		if (!ConfigPrefs
				.isHasShownAppGuide(this.context)) {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", 0);
			intent.putExtra("badge_count_package_name", this.getPackageName());
			intent.putExtra("badge_count_class_name",
					"com.cyritro.smart.wwms.ui.GateActivity");
			this.sendBroadcast(intent);
			badgeCleared = true;
		}
		return badgeCleared;
	}

	/**
	 * Push types 11, 12, 13, 61 and 62 open a member page built from values[4] plus "&memberId="
	 * plus values[2]. Example: "/m?x=1" and "u7" give "/m?x=1&memberId=u7". Other types only clear
	 * notifications. Any exception, such as a values array shorter than five, is printed, and the
	 * cancelAll step is then skipped.
	 */
	private void handlePushData(PushData pushData) {
		try {
			switch (pushData.type) {
			case 11:
			case 12:
			case 13:
			case 61:
			case 62:                
				String memId = pushData.values[2]; // 푸시정보 회원ID
				String imageUrl = pushData.values[4];
				String subUrl = imageUrl + "&memberId=" + memId;

				openMemberPage(subUrl);

				break;
			default:
				break;
			}

			((NotificationManager) getSystemService("notification"))
					.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the call in JsCallRunnable and posts it to the UI thread, so callers on other threads
	 * can still reach the pages.
	 */
	void runJavascriptOnUiThread(final String functionName, final String arguments) {
		runOnUiThread(new JsCallRunnable(this, functionName, arguments));
	}

	/**
	 * Returns true whenever the extra is present, even when its JSON fails to parse. Callers such
	 * as startHome and onNewIntent then skip their push handling. openPage runs as a side effect
	 * of the check.
	 */
	private boolean handlePageMoveAction(Intent intent) {
		String pageInfoString = intent.getStringExtra("extra_page_move_action");
		if (pageInfoString != null)
			try {
				openPage(new JSONObject(pageInfoString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return pageInfoString != null;
	}

	/**
	 * 회원 페이지 url을 만들어 로딩한다.
	 */
	private void openMemberPage(String subUrl) {
		// The page path is fullUrl with the first baseUrl.length() characters removed. The
		// pageInfo it fills is not passed on, and loading goes through openWebPage with the full
		// URL.
		String fullUrl = ServerConfig.appUrl + subUrl;
		String pagePath = fullUrl.substring(ServerConfig.baseUrl.length());
		PageInfo pageInfo = new PageInfo();
		pageInfo.appId = AppConfig.getInstance().appId;
		pageInfo.actionUrl = pagePath;
		openWebPage(fullUrl);
	}

	/**
	 * Uses ACTION_PARAM.SCHEME as a package name. If it is not installed, MARKET_URL opens in a
	 * viewer. Otherwise that package's launcher activity is resolved and started. A null resolve
	 * throws ActivityNotFoundException, which the catch below absorbs.
	 */
	public void launchAppOrMarket(JSONObject jsonObject) {
		try {
			JSONObject actionParamJson = jsonObject.getJSONObject("ACTION_PARAM");
			if (!AppInstallChecker.isInstalled(this, actionParamJson.getString("SCHEME"))) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(actionParamJson.getString("MARKET_URL")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.context.startActivity(intent);
			} else {
				Intent intentMain = new Intent("android.intent.action.MAIN");
				intentMain.addCategory("android.intent.category.LAUNCHER");
				intentMain.setPackage(actionParamJson.getString("SCHEME"));
				ResolveInfo resolveInfo = getPackageManager().resolveActivity(intentMain, 0);

				if (resolveInfo == null) {
					throw new ActivityNotFoundException();
				}

				ComponentName className = new ComponentName(actionParamJson.getString("SCHEME"),
						resolveInfo.activityInfo.name);

				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setComponent(className);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// The forwarded JSON keeps only APP_ID inside ACTION_PARAM, plus ACTION_URL,
				// giving {"ACTION_PARAM":{"APP_ID":...},"ACTION_URL":...}. It travels under the
				// same extra name that handlePageMoveAction reads.
				JSONObject newJson = new JSONObject();
				JSONObject newActionJson = new JSONObject();
				newActionJson.put("APP_ID", actionParamJson.getString("APP_ID"));
				newJson.put("ACTION_PARAM", newActionJson);
				newJson.put("ACTION_URL", jsonObject.getString("ACTION_URL"));

				intent.putExtra("extra_page_move_action", newJson.toString());

				this.context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the most recent task. Each callJsWithAdvertId call replaces it with a new instance.
	 */
	private AdvertIdTask advertIdTask;

	/**
	 * 백그라운드 태스크로 광고 ID를 구해 javascript 함수에 넘긴다.
	 * 
	 * @param javascriptFunction
	 */
	public void callJsWithAdvertId(String javascriptFunction) {
		try {
			// The JavaScript function name is passed as the task's single argument, so the task
			// can call it back with the ID.
			this.advertIdTask = new AdvertIdTask(this);
			this.advertIdTask.execute(new String[] { javascriptFunction });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 인트로 로딩 완료 여부 */
	private boolean introCompleted;
	/**
	 * Set once under the lock in onIntroLoadCompleted, so MainFragmentRunnable is posted at most
	 * once for this activity.
	 */
	private boolean welcomeScheduled;
	/**
	 * Set the first time the home fragment reports state 1 for a wooriMbrUrl page. Together with
	 * introCompleted it decides which of the two paths posts the follow-up work.
	 */
	private boolean homeLoaded;
	/**
	 * A menu open request waiting for the menu page. Code 0 comes from requestCategoryMenuOpen and
	 * code 1 from openCategoryMenu, with the callback in message. onPageStateChanged replays it
	 * through MainPendingMenuRunnable or clears it on state 2.
	 */
	PendingMenuAction pendingMenuAction;

	/**
	 * 로딩 중 이벤트를 무시한다.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is consumed while the content loading view is showing, so pages cannot be
		// used mid-load. The home loading view does not block touches.
		return this.isLoadingShown() ? true : super.dispatchTouchEvent(ev);
	}

	public void openExternalUrl(String url) {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 컨텐츠 로딩뷰를 보여준다.
	 */
	public void showLoading(String callback) {
		// The null check covers only refetching the frame animation from the image background. The
		// stored callback name is replaced on every call.
		if (this.loadingView != null) {
			this.loadingImage.setVisibility(View.VISIBLE);
			this.loadingAnimation = ((AnimationDrawable) this.loadingImage.getBackground());
		}
		this.pendingCallback = callback;
		this.loadingView.setVisibility(View.VISIBLE);
		this.loadingAnimation.start();
	}

	/**
	 * 기본 로딩을 수행한다.
	 */
	public void showDefaultLoading() {
		this.showLoading("");
	}

	/**
	 * 로딩을 숨긴다.
	 */
	public void hideLoadingView() {
		// INVISIBLE keeps the layout space but makes isShown false, so dispatchTouchEvent lets
		// touches through again.
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.INVISIBLE);
			this.loadingAnimation.stop();
		}
	}

	/**
	 * 로그인 이벤트를 전송한다.
	 */
	public void sendSignInEvent() {
		// Reports a sign_in retention event to the analytics SDK and marks the action completed in
		// the ad SDK session.
		IgawAdbrix.retention("sign_in");

		TnkSession.actionCompleted(context);
	}

	/**
	 * 카테고리메뉴를 연다.
	 * 
	 * @param menuOpenCallback 메뉴를 열었을 때 콜백함수명
	 */
	public void openCategoryMenu(final String menuOpenCallback) {
		// When the menu page is ready, either the given callback runs in it, or showBasePage('id')
		// is sent with an ID taken from the current content URL, falling back to wooriMbrUrl.
		// Example: ID "P01" sends showBasePage('P01'). A null ID sends nothing. If the page is not
		// ready, the request is queued as code 1.
		LogUtil.debug(this.TAG, "openCategoryMenu, javascriptFunction=" + menuOpenCallback);

		if (this.categoryMenuFragment.isLoadingCompleted()) {

			// No operations are added to this transaction. It is committed only by the runnable
			// posted 300 ms after the menu starts opening.
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			if (menuOpenCallback != null) {
				this.categoryMenuFragment.callJavascript(menuOpenCallback);
			} else {
				String pageId = null;
				BaseFragment currentFragment = this.getCurrentFragment();
				if (currentFragment instanceof CommonWebFragment) {
					CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
					pageId = commonWebFragment.extractWithyouParam(commonWebFragment.getUrl());
				} else {
					pageId = this.homeWebFragment.extractWithyouParam(ServerConfig.wooriMbrUrl);
				}
				if (pageId != null) {
					this.categoryMenuFragment.callJavascript(new StringBuilder("showBasePage('").append(pageId).append("')").toString());
				}
			}

			// 카테고리 메뉴 열기
			this.slidingLayout.openMenu();

			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					transaction.commit();
				}
			}, 300);
		} else {
			// 카테고리메뉴 페이지가 준비되지 않았으면 대기열에 넣는다.
			this.showDefaultLoading();
			// Reloading the menu page makes it report a new state, and that report replays the
			// queued action. The reload is skipped if a load is already running, so that load is
			// not restarted.
			if (!this.categoryMenuFragment.isLoading()) {
				this.refreshBadge();
			}
			this.pendingMenuAction = new PendingMenuAction(this);
			this.pendingMenuAction.code = 1;
			this.pendingMenuAction.message = menuOpenCallback;
		}
	}

	/**
	 * Reloads the menu page with the stored badge count as a query. Example: a count of 3 loads
	 * appMenuUrl followed by "?badgeCnt=3".
	 */
	public void refreshBadge() {
		StringBuilder sb = new StringBuilder();
		sb.append(ServerConfig.appMenuUrl);
		sb.append("?badgeCnt=");
		sb.append(ConfigPrefs.getBadgeCount(this.context));
		this.categoryMenuFragment.loadUrl(sb.toString());
	}

	/**
	 * Called from onResume. Only a content fragment in the container receives _onAppStatus(0); the
	 * home page does not. Failures are printed and ignored.
	 */
	private void notifyAppBackground() {
		try {
			BaseFragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof CommonWebFragment) {
				CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
				commonWebFragment.callJavascript("_onAppStatus(0)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts empty. getCiid and onNewIntent fill it, and clearCiid resets it.
	 */
	private String pendingCiid = "";

	/**
	 * Each call rereads the activity's current intent. While that intent still carries CIID, its
	 * value overwrites the stored one, even after clearCiid.
	 */
	public String getCiid() {
		Intent intentData = getIntent();
		if ((intentData != null) && (intentData.hasExtra("CIID"))) {
			this.pendingCiid = intentData.getStringExtra("CIID");
		}
		return this.pendingCiid;
	}

	public void clearCiid() {
		this.pendingCiid = "";
	}

	/**
	 * 푸시 동의 정보를 서버에 전송한다.
	 * agreeCheckPending 이 true 인 경우 한 번만 전송된다.
	 */
	public void sendPushAgreement() {
		// Runs its body only on the first call. A stored value of "9" is sent as an empty
		// PUSH_AGREE. The server response goes to ServiceResponseHandler.
		if (this.agreeCheckPending) {
			this.agreeCheckPending = false;

			String registrationToken = ConfigPrefs.getGcmRegistrationId(this.context);
			String pushAgreed = ConfigPrefs.getPushKeyAgree(this.context);
			if (pushAgreed.equals("9")) {
				pushAgreed = "";
			}

			// If a put fails, the error is logged and the request still goes out with the fields
			// already added.
			JSONObject pushAgreeInfo = new JSONObject();
			try {
				pushAgreeInfo.put("PUSH_AGREE", pushAgreed);
				pushAgreeInfo.put("", registrationToken);
				pushAgreeInfo.put("", AppInstallChecker.getDeviceId(this.context));
			} catch (JSONException e) {
				LogUtil.error(this.TAG, e.getMessage(), e);
			}

			new TransactionRequester(this.context).request(ServerConfig.pushTokenInsertUrl, "", "", pushAgreeInfo,
					new ServiceResponseHandler(this, this));
		}
	}

	/**
	 * Messages are handled by MainHandlerCallback. This file sends 103 after main page loads and
	 * 100 three seconds after a badge reset.
	 */
	Handler messageHandler = new Handler(new MainHandlerCallback(this));

	@Override
	public void onProgress(int progressStatus) {
		// The background is dimmed when opening starts and undimmed as soon as closing starts. The
		// menu fragment is hidden only once the layout reports it fully closed.
		switch (progressStatus) {
		case SlidingLayout.MENU_CLOSED:
			this.hideCategoryMenu();
			break;
		case SlidingLayout.MENU_OPENING:
			this.darkTransparentView.setVisibility(View.VISIBLE);
			this.showCategoryMenu();
			break;
		case SlidingLayout.MENU_CLOSING:
			this.darkTransparentView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 로그인 상태 체크하고 상태가 변경되면 메시지를 전달한다.
	 */
	private void checkLoginState() {

		// The menu page is reloaded only when the login state differs from the cached value. The
		// home login UI is refreshed on every call: on each resume and on every home page state
		// report.
		boolean isLoginStateChanged = false;
		boolean isLogin = SessionManager.getInstance().isLoggedIn();
		LogUtil.debug(this.TAG, "checkAndUpdateLoginState, mIsLogin=" + this.isLoggedIn + ", isLogin="
				+ isLogin);
		if (this.isLoggedIn != isLogin) {
			this.isLoggedIn = isLogin;
			isLoginStateChanged = true;
		}
		LogUtil.debug(this.TAG, "checkAndUpdateLoginState, mIsLogin=" + this.isLoggedIn + ", isLoginStateChanged="
				+ isLoginStateChanged);

		if (isLoginStateChanged) {
			refreshBadge();
		}

		this.homeWebFragment.updateLoginStateUI();
	}

	@Override
	public void onPageStateChanged(BaseWebFragment fragment, int state) {

		LogUtil.debug(this.TAG, "onLoadingChanged, fragment=" + fragment + ", state=" + state
				+ ", url=" + fragment.getUrl());

		String url = fragment.getUrl();

		// 메인 페이지 로딩이 끝나면 후속 처리
		if (url != null && url.endsWith(ServerConfig.appMainUrl)) {
			if (state != 0) {
				if (state == 1) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							MainActivity.this.messageHandler.sendEmptyMessage(103);
						}
					}, 200);
				}
			}
		}

		// Once the activity is finishing, the fragment-specific handling below is skipped.
		if(isFinishing()){
			return;		
		}

		switch (fragment.getId()) {
		case R.id.home_web_fragment:
			if (state == 1) {
				// The lock is shared with onIntroLoadCompleted. If the intro has already finished,
				// this path sends 103 after 1500 ms. Otherwise the intro's completion path takes
				// over once it runs.
				if (!this.homeLoaded && url != null && url.startsWith(ServerConfig.wooriMbrUrl)) {
					synchronized (this) {
						this.homeLoaded = true;
						if (this.introCompleted) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									MainActivity.this.messageHandler.sendEmptyMessage(103);

								}
							}, 1500);
						}
					}
				}
			}

			checkLoginState();
			break;
		case R.id.category_menu_web_fragment:
			// The first state 1 from the menu page makes the home page visible and removes the
			// intro fragment. Setting it to null stops a second removal.
			if (state == 1) {
				if (this.homeWebFragment.isHidden()) {
					showHomeFragment();
				}
				if (this.introFragment != null) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.remove(this.introFragment);
					transaction.commit();
					this.introFragment = null;
				}
			}
			// For a queued code 0 or 1 action, state 1 before loading is complete returns early
			// and keeps the action. A completed load replays it after 500 ms. State 2 drops it and
			// hides the loading view.
			if (this.pendingMenuAction != null) {
				if (this.pendingMenuAction.code == 0 || this.pendingMenuAction.code == 1) {
					switch (state) {
					case 1:
						if (!fragment.isLoadingCompleted()) {
							return;
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new MainPendingMenuRunnable(MainActivity.this).run();
							}
						}, 500);
						break;
					case 2:
						this.pendingMenuAction = null;
						hideLoadingView();
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * 카테고리메뉴를 자동으로 열어야 하는 경우.
	 */
	public void requestCategoryMenuOpen() {
		// If the menu page is ready, it is reloaded with the badge and the menu opens 500 ms
		// later. Otherwise loading is shown and a code 0 action with no callback is queued.
		if (this.categoryMenuFragment.isLoadingCompleted()) {
			this.refreshBadge();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.slidingLayout.openMenu();
				}
			}, 500);
		} else {
			this.showDefaultLoading();
			if (!this.categoryMenuFragment.isLoading()) {
				this.refreshBadge();
			}
			this.pendingMenuAction = new PendingMenuAction(this);
			this.pendingMenuAction.code = 0;
		}
	}

	/**
	 * Sets the user ID and applies the theme colors and title on every call before opening, so
	 * each opening uses these settings. Events go to the listener registered in onCreate.
	 */
	public void openOfferwall(final String userId) {
		// 오퍼월의 userId를 설정한다.
		IgawCommon.setUserId(userId);

		ApStyleManager.setThemeColor(Color.parseColor(""));
		ApStyleManager.setTextThemeColor(Color.parseColor(""));
		ApStyleManager.setRewardThemeColor(Color.parseColor(""));
		ApStyleManager.setOfferwallTitleColor(Color.parseColor(""));
		ApStyleManager.setOfferwallTitle(getResources().getString(R.string.offerwall_title));

		// 오퍼월을 실행한다.
		IgawAdpopcorn.openOfferWall(this);
	}

	/**
	 * 현재 컨텐츠 영역에 url을 POST 방식으로 로딩한다.
	 * 
	 * @param url
	 *            url
	 * @param postData
	 *            전송할 데이터
	 */
	public void openWebPageWithPost(String url, byte[] postData) {
		// A home URL restarts home and ignores both the URL and the post data. Otherwise the post
		// goes to the current content fragment, or a new one is created with extra_url and
		// extra_post_data. Unlike openWebPage, the home fragment is not hidden.
		if (CommonUtil.isHomePageUrl(url)) {
			startHome();
		} else {
			BaseFragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof CommonWebFragment) {
				CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
				commonWebFragment.postData(url, postData);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("extra_url", url);
				bundle.putByteArray("extra_post_data", postData);

				CommonWebFragment commonWebFragment = new CommonWebFragment();
				commonWebFragment.setArguments(bundle);

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fl_fragment_container, commonWebFragment);
				transaction.commit();
			}
		}
	}

	public void callJsWithGoogleAccount(String javascriptFunction) {

		String gmailAccount = "";
		// Takes the first account of type com.google. With none, the callback receives an empty
		// string, as fn(''). The result is delivered only when a content fragment is in the
		// container.
		Account[] accounts = AccountManager.get(this).getAccounts();

		for (Account account : accounts) {
			// 구글계정인 경우
			if (account.type.equals("com.google") && "".equals(gmailAccount))
				gmailAccount = account.name;
		}

		String resultFunc = javascriptFunction + "('" + gmailAccount + "')";
		BaseFragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof CommonWebFragment) {
			CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
			commonWebFragment.callJavascript(resultFunc);
		}
	}

	/**
	 * The callback name is ignored; this only restarts home.
	 */
	public void goHomeFromCallback(String pCallbackFunc) {
		startHome();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Home URLs reload the home fragment through startHomeWithUrl. Other URLs hide home and load
	 * into the current content fragment, or into a new one placed in the container.
	 */
	public void openWebPage(String url) {
		if (CommonUtil.isHomePageUrl(url)) {
			startHomeWithUrl(url);
		} else {

			hideHomeFragment();

			BaseFragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof CommonWebFragment) {
				CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
				commonWebFragment.loadUrl(url);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("extra_url", url);

				CommonWebFragment commonWebFragment = new CommonWebFragment();
				commonWebFragment.setArguments(bundle);

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fl_fragment_container, commonWebFragment);
				transaction.commit();
			}
		}
	}

	/**
	 * isShown is true only when the view and all of its ancestors are visible and attached. The
	 * home loading view is not considered here.
	 */
	public boolean isLoadingShown() {
		return this.loadingView.isShown();
	}

	/**
	 * 주어진 url로 홈을 다시 시작한다.
	 */
	public void startHomeWithUrl(String url) {
		// Follows the same reset steps as startHome (clear history, show home, remove content),
		// then loads the given URL without the first-load push handling.
		LogUtil.debug(this.TAG, "startHome(String pUr)");
		this.pageStack.clear();
		if (this.homeWebFragment.isHidden()) {
			showHomeFragment();
		}
		if (getCurrentFragment() instanceof CommonWebFragment) {
			removeCurrentFragment();
		}
		this.homeWebFragment.loadUrl(url);
	}

	/**
	 * 코드가드 메시지를 보여준다.
	 */
	public void showCodeGuardAlert(String message) {
		// Shows the message in an alert whose result is handled by MainDialogCallback.
		AlertDialogHelper.showAlert(this.context, message, new MainDialogCallback(this));
	}

	/**
	 * 카테고리메뉴를 닫는다.
	 */
	public void closeCategoryMenu() {
		// The layout then reports MENU_CLOSING and MENU_CLOSED through onProgress, and those calls
		// undim the background and hide the menu fragment.
		this.slidingLayout.closeMenu();
	}

	/**
	 * 홈화면 로딩뷰를 보여준다.
	 */
	public void showHomeLoading(String callback) {
		// Works like showLoading, but for the home overlay. It shares pendingCallback with
		// showLoading, so the last call's name is the one kept.
		if (this.homeLoadingView != null) {
			this.homeLoadingImage.setVisibility(View.VISIBLE);
			this.homeLoadingAnimation = ((AnimationDrawable) this.homeLoadingImage.getBackground());
		}
		this.pendingCallback = callback;
		this.homeLoadingView.setVisibility(View.VISIBLE);
		this.homeLoadingAnimation.start();
	}

	/**
	 * 인트로 프래그먼트를 추가한다.
	 */
	public void showIntroFragment() {
		// Added from onCreate on top of the container. The menu page's first state 1 report
		// removes it.
		this.introFragment = new IntroFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_fragment_container, this.introFragment);
		transaction.commit();
	}

	/**
	 * 홈 화면으로 이동한다.
	 */
	public void startHome() {
		// Before home has finished its first load, home loads wooriMbrUrl. Example: launched from
		// a push with no page-move extra, it loads wooriMbrUrl + "?alarmBoxList=Y" once and clears
		// notifications. Because alarmHandled is tested first, later calls skip
		// handlePageMoveAction.
		LogUtil.debug(this.TAG, "startHome()");
		this.pageStack.clear();
		if (this.homeWebFragment.isHidden()) {
			showHomeFragment();
		}
		if (getCurrentFragment() instanceof CommonWebFragment) {
			removeCurrentFragment();
		}
		if (!this.homeWebFragment.isLoadingCompleted()) {
			String query = "";
			Intent intent = getIntent();
			// 푸시로 진입한 경우 알림함으로 이동
			if (!this.alarmHandled && !handlePageMoveAction(intent)
					&& intent.getParcelableExtra("extra_push_data") != null) {
				query = "?alarmBoxList=Y";
				this.alarmHandled = true;
				((NotificationManager) getSystemService("notification")).cancelAll();
			}
			this.homeWebFragment.loadUrl(ServerConfig.wooriMbrUrl + query);
		} else {
			// After the first load completes, a later call shows the home overlay and loads
			// appMainUrl. The report for that URL then sends message 103.
			showHomeLoading("");
			this.homeWebFragment.loadUrl(ServerConfig.appMainUrl);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseFragment currentFragment = getCurrentFragment();
		if (data != null) {
			if (resultCode == 2000) {
				String funcName = data.getStringExtra("funcName");
				String funcData = data.getStringExtra("data");
				if (currentFragment instanceof CommonWebFragment) {
					((CommonWebFragment) currentFragment).callJavascript(funcName + "(" + funcData + ")");
				}
			}
			if (requestCode == 2001 && resultCode == 2002) {
				String webAction = data.getStringExtra("webAction");
				try {
					// The action is URL-decoded as UTF-8 before parsing. A missing extra or bad
					// JSON throws, and the catch below skips the whole action.
					String decodedAction = URLDecoder.decode(webAction, "UTF-8");
					JSONObject actionJson = new JSONObject(decodedAction);
					String actionCode = actionJson.getString("ACTION_CODE");
					// IdCodeParser splits ACTION_CODE into a type and a number. Type 0 selects
					// navigation and login actions, type 1 selects stored-value actions, and any
					// other type does nothing.
					int actionType = IdCodeParser.parsePrefixType(actionCode);
					int actionId = IdCodeParser.parseNumericSuffix(actionCode);
					JSONObject actionParam = actionJson.optJSONObject("ACTION_PARAM");
					String callbackFunc = "";
					if (actionJson.has("ACTION_CALLBACK_FUNC")) {
						callbackFunc = actionJson.getString("ACTION_CALLBACK_FUNC");
					}
					if (actionType == 0) {
						switch (actionId) {
						case 1002:
							logout();
							break;
						case 1004:
							goHome();
							break;
						case 1006:
							// Code 1006 with a non-empty ACTION_PARAM opens PIN login with the
							// callback. A missing or empty parameter opens certificate login.
							if (actionParam != null && actionParam.length() != 0) {
								openPinLogin(actionParam, callbackFunc);
								break;
							}
							openCertLogin();
							break;
						case 1007:
							openPinConfirm(actionParam, callbackFunc);
							break;
						case 1008:
							openPinSetting(actionParam);
							break;
						case 1009: {
							// Code 1009 with IS_OS_BROWSER "T" opens baseUrl plus ACTION_URL in an
							// external viewer. Pages owned by another app launch that app or its
							// store entry when app info exists. Own-app pages go to openPage.
							if ("T".equals(actionParam.optString("IS_OS_BROWSER"))) {
								Uri uri = Uri.parse(ServerConfig.baseUrl + actionJson.getString("ACTION_URL"));
								Intent browserIntent = new Intent("android.intent.action.VIEW");
								browserIntent.setData(uri);
								startActivity(browserIntent);
								break;
							}
							PageInfo pageInfo = new PageInfo(actionJson);
							if (!pageInfo.isOwnApp()) {
								AppInfo appInfo = AppConfig.getInstance().getAppInfo(pageInfo.appId);
								if (appInfo != null) {
									CommonUtil.launchAppOrStore(this, appInfo, pageInfo, new MainActivityListener(this));
								}
								break;
							}
							openPage(actionJson);
							break;
						}
						case 1013:
							closeCategoryMenu();
							break;
						case 1016: {
							Uri uri = Uri.parse(actionJson.getString("ACTION_URL"));
							Intent viewIntent = new Intent("android.intent.action.VIEW");
							viewIntent.setData(uri);
							startActivity(viewIntent);
							break;
						}
						case 1022: {
							// 직전 페이지와 같은 페이지면 이력을 교체한다.
							String lastUrl = "";
							// Code 1022 compares the top history entry and the new page without
							// their query strings. Example: top "/a?x=1" and new "/a?y=2" both
							// become "/a", so the top is replaced. With an empty stack, the new
							// page is simply pushed.
							if (this.pageStack.size() > 0) {
								lastUrl = this.pageStack.peek().actionUrl;
								if (lastUrl.contains("?")) {
									lastUrl = lastUrl.substring(0, lastUrl.indexOf("?"));
								}
							}
							PageInfo pageInfo = new PageInfo(actionJson);
							String pageUrl = pageInfo.actionUrl;
							if (lastUrl.equals(pageUrl.contains("?") ? pageUrl.substring(0, pageUrl.indexOf("?")) : pageUrl)) {
								this.pageStack.pop();
							}
							this.pageStack.push(pageInfo);
							this.pageStack.dump("handleWebHistoryAdd");
							break;
						}
						case 1024: {
							String marketUrl = actionParam.getString("MARKET_URL");
							String scheme = actionParam.getString("SCHEME");
							String appLinkUrl = actionParam.optString("APP_LINK_URL");
							// optString returns "" when APP_LINK_URL is absent. An app link is
							// then launched or installed by the content page with MESSAGE; without
							// one, the scheme or market URL is opened directly.
							if (appLinkUrl != null && !"".equals(appLinkUrl)) {
								String message = actionParam.optString("MESSAGE");
								if (currentFragment instanceof CommonWebFragment) {
									((CommonWebFragment) currentFragment).launchOrInstallApp(appLinkUrl, scheme, message);
								}
								break;
							}
							AppInstallChecker.openAppOrMarket(this.context, scheme, marketUrl);
							break;
						}
						case 1035:
							// Code 1035 refreshes the session's last action time with
							// elapsedRealtime, but only while logged in.
							if (SessionManager.getInstance().isLoggedIn()) {
								SessionManager.getInstance().setLastActionTime(SystemClock.elapsedRealtime());
							}
							break;
						case 2001: {
							// Code 2001 is rewritten as a 1009 page open with the sound setting
							// appended. Example: ACTION_URL "/p" with sound enabled becomes
							// "/p?soundYn=Y".
							String soundYn = ConfigPrefs.isPushSoundEnabled(this.context) ? "Y" : "N";
							String actionUrl = actionJson.optString("ACTION_URL");
							actionJson.put("ACTION_CODE", "1009");
							actionJson.put("ACTION_URL", actionUrl + "?soundYn=" + soundYn);
							actionJson.put("ACTION_PARAM", actionParam);
							openPage(actionJson);
							break;
						}
						case 2017: {
							// Code 2017 opens ACTION_INFO's prodUrl in REAL mode and testUrl in
							// any other mode, in an external viewer.
							actionJson.getJSONObject("ACTION_PARAM");
							JSONObject actionInfo = actionParam.getJSONObject("ACTION_INFO");
							openExternalUrl(ServerConfig.getCurrentMode() == ConnectMode.REAL
									? actionInfo.getString("prodUrl") : actionInfo.getString("testUrl"));
							break;
						}
						default:
							break;
						}
					} else if (actionType == 1) {
						switch (actionId) {
						case 1013: {
							// Type 1 code 1013 saves a KEY/VALUE pair in ConfigPrefs. Code 1014
							// returns the stored value for KEY to the page as callback('value').
							String key = actionParam.getString("KEY");
							String value = actionParam.getString("VALUE");
							ConfigPrefs.saveValue(this.context, key, value);
							break;
						}
						case 1014: {
							String callback = actionJson.getString("ACTION_CALLBACK_FUNC");
							String key = actionParam.getString("KEY");
							if (currentFragment instanceof CommonWebFragment) {
								((CommonWebFragment) currentFragment).callJavascript(callback + "('"
										+ ConfigPrefs.getConfigValue(this.context, key) + "')");
							}
							break;
						}
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs for every result, including ones with null data.
		if (currentFragment instanceof CommonWebFragment) {
			((CommonWebFragment) currentFragment).callJavascript("_onAppStatus(0)");
		}
	}

	@Override
	public void onBackPressed() {
		// Before the intro completes, back finishes the app. While the content loading view is
		// visible, back is ignored. An open menu closes first. A content page that reports no back
		// step returns home. With no content page and no home back step, the exit popup appears. A
		// true isBackEnabled result leaves nothing more to do here.
		if (!this.introCompleted) {
			finishApp();
		} else if (!isLoadingShown()) {
			if (this.slidingLayout.isMenuOpened()) {
				this.slidingLayout.closeMenu();
			} else {
				BaseFragment currentFragment = getCurrentFragment();
				if (currentFragment != null) {
					if (!currentFragment.isBackEnabled()) {
						startHome();
					}
				} else if (!this.homeWebFragment.isBackEnabled()) {
					showExitPopup();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Any configuration change closes an open menu.
		if (this.slidingLayout.isMenuOpened()) {
			this.slidingLayout.closeMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new Quatavo(this, "").appFirstLaunched();
		IgawAdpopcorn.setEventListener(this, new OfferWallCloseListener(this));
		// Hardware keys are stored as present only when the device has both a permanent menu key
		// and a back key.
		this.hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		this.hasHardwareBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if (this.hasPermanentMenuKey && this.hasHardwareBackKey) {
			ConfigPrefs.setHasHardwareKeys(this.context, true);
		} else {
			ConfigPrefs.setHasHardwareKeys(this.context, false);
		}
		this.darkTransparentView = findViewById(R.id.dark_transparent_view);
		this.slidingLayout = (SlidingLayout) findViewById(R.id.sliding_layout);
		this.slidingLayout.setEventListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The home and menu fragments are declared in the layout and found by ID. Both report page
		// states to this activity's onPageStateChanged.
		this.homeWebFragment = (HomeWebFragment) fragmentManager.findFragmentById(R.id.home_web_fragment);
		this.homeWebFragment.setPageListener(this);
		this.categoryMenuFragment = (CategoryMenuWebFragment) fragmentManager.findFragmentById(R.id.category_menu_web_fragment);
		this.categoryMenuFragment.setPageListener(this);
		this.loadingView = findViewById(R.id.rl_loading_view);
		this.loadingImage = (ImageView) findViewById(R.id.iv_loading);
		this.loadingAnimation = (AnimationDrawable) this.loadingImage.getBackground();
		this.homeLoadingView = findViewById(R.id.rl_loading_home_view);
		this.homeLoadingImage = (ImageView) findViewById(R.id.iv_home_loading);
		this.homeLoadingAnimation = (AnimationDrawable) this.homeLoadingImage.getBackground();
		this.personalizationArea = (LinearLayout) findViewById(R.id.rl_personalization_area);
		getSupportFragmentManager().beginTransaction().commit();
		// Added last, after the fields are set, because the intro's start callback calls
		// startHome, which uses homeWebFragment and pageStack.
		showIntroFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the SecurityManager instance obtained for this activity when the activity is
		// destroyed.
		SecurityManager.getInstance(this).release();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents are ignored entirely until the intro has completed.
		if (this.introCompleted) {
			if (intent != null && intent.hasExtra("CIID")) {
				// A CIID intent stores the value and resets the screen: it clears history, shows
				// home, removes content and loads wooriMbrUrl.
				this.pendingCiid = intent.getStringExtra("CIID");
				this.pageStack.clear();
				if (this.homeWebFragment.isHidden()) {
					showHomeFragment();
				}
				if (getCurrentFragment() instanceof CommonWebFragment) {
					removeCurrentFragment();
				}
				this.homeWebFragment.loadUrl(ServerConfig.wooriMbrUrl);
			} else {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// The extras are checked in this priority order: finish, code-guard alert, go
					// home, go web, page move, push data. Only the first match runs.
					if (extras.getBoolean("extra_finish_app")) {
						finishApp();
					} else if (extras.getBoolean("extra_finish_app_by_code_guard")) {
						showCodeGuardAlert(extras.getString("msg"));
					} else if (extras.getBoolean("extra_go_home")) {
						startHome();
					} else if (extras.getBoolean("extra_go_web")) {
						// Go-web intents carrying post data use openWebPageWithPost. Without post
						// data they use a plain load.
						byte[] postData = extras.getByteArray("extra_post_data");
						if (postData == null) {
							openWebPage(extras.getString("extra_url"));
						} else {
							openWebPageWithPost(extras.getString("extra_url"), postData);
						}
					} else if (!handlePageMoveAction(intent)) {
						PushData pushData = (PushData) extras.getParcelable("extra_push_data");
						if (pushData != null) {
							handlePushData(pushData);
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked first, then the content page is sent _onAppStatus(0).
		checkLoginState();
		notifyAppBackground();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!this.introCompleted) {}
	}

	/**
	 * 현재 컨텐츠 프래그먼트를 제거한다.
	 */
	public void removeCurrentFragment() {
		// Removes whatever fragment currently occupies the container. Does nothing when the
		// container is empty.
		BaseFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(currentFragment);
			transaction.commit();
		}
	}

	public BaseFragment getCurrentFragment() {
		// Returns the fragment in the content container cast to BaseFragment, or null when there
		// is none.
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
	}

	/**
	 * 종료 확인 팝업(타입 0)을 보여준다.
	 */
	public void showExitPopup() {
		Bundle bundle = new Bundle();
		// Popup type 0 is passed as an argument. showSecondaryPopup uses the same dialog class and
		// tag with type 1.
		bundle.putInt("extra_popup_type", 0);
		ExitConfirmDialog dialog = new ExitConfirmDialog();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager().beginTransaction(), ExitConfirmDialog.class.getSimpleName());
	}

	/**
	 * 타입 1 팝업을 보여준다.
	 */
	public void showSecondaryPopup() {
		Bundle bundle = new Bundle();
		// Shares the dialog class and tag with showExitPopup. Only the popup type argument
		// differs.
		bundle.putInt("extra_popup_type", 1);
		ExitConfirmDialog dialog = new ExitConfirmDialog();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager().beginTransaction(), ExitConfirmDialog.class.getSimpleName());
	}

	public void onIntroLoadStarted() {
		LogUtil.debug(this.TAG, "onIntroLoadStarted");
		// Starts the home load while the intro is still running, so both load in parallel.
		if (!isFinishing()) {
			startHome();
		}
	}

	public void onIntroLoadCompleted() {
		LogUtil.debug(this.TAG, "onIntroLoadCompleted");
		if (!isFinishing()) {
			// The lock is shared with the home page branch of onPageStateChanged. If home has
			// already loaded, this path hides loading and posts MainFragmentRunnable once after
			// 500 ms. Otherwise the home page's later report sends message 103.
			synchronized (this) {
				this.introCompleted = true;
				if (this.homeLoaded) {
					hideLoadingView();
					if (!this.welcomeScheduled) {
						this.welcomeScheduled = true;
						new Handler().postDelayed(new MainFragmentRunnable(this), 500);
					}
				}
			}
			// Message 100 is scheduled three seconds later only when clearBadgeCount actually sent
			// the reset broadcast.
			if (clearBadgeCount()) {
				this.messageHandler.sendEmptyMessageDelayed(100, 3000);
			}
		}
	}

	/**
	 * 홈화면 로딩뷰를 숨긴다.
	 */
	public void hideHomeLoading() {
		// Mirrors hideLoadingView for the home overlay: the view becomes INVISIBLE and its frame
		// animation stops.
		if (this.homeLoadingView != null) {
			this.homeLoadingView.setVisibility(View.INVISIBLE);
			this.homeLoadingAnimation.stop();
		}
	}
}
