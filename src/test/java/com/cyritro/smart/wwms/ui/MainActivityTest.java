/*
 * Tests MainActivity from launch. gate() builds GateActivity from a launcher or link intent and
 * returns the MainActivity intent it sends, and start() builds MainActivity from that intent.
 * introDone() runs the intro callbacks and the home load that the device check otherwise blocks.
 * The tests then drive the back key, the exit and logout confirm dialog, the sliding category
 * menu, new intents, web action results and the message handler. Pages are read as the last URL
 * loaded through the PostRecordingWebView shadow.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyritro.smart.common.widget.SlidingLayout;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PushData;
import com.cyritro.smart.wwms.common.session.SessionManager;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: GateActivity, MainActivity and its intro, back, menu, new intents and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTestBase.PostRecordingWebView.class)
public class MainActivityTest {
	/**
	 * A web action with a relative ACTION_URL; the tests expect it to open at ServerConfig.baseUrl
	 * plus this path.
	 */
	static final String PAGE = "{\"ACTION_URL\":\"/event/view.do?no=7\"}";

	ActivityController<MainActivity> controller;
	MainActivity ma;
	HomeWebFragment home;
	CategoryMenuWebFragment menu;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The launcher or a link starts GateActivity; MainActivity is started from the intent it sends. */
	Intent gate(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// setup runs create through resume. GateActivity must finish itself once it has sent the
		// MainActivity intent.
		GateActivity gate = Robolectric.buildActivity(GateActivity.class, intent).setup().get();
		assertTrue(gate.isFinishing());
		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ma = controller.get();
		idle();
		// Read after idling, so the fragments created during start exist.
		home = ma.homeWebFragment;
		menu = ma.categoryMenuFragment;
	}

	static void loaded(BaseWebFragment f, String url) {
		// Calls started and then finished on the client, as a real load would, then idles so work
		// posted by those callbacks runs.
		shadowOf(f.webView).getWebViewClient().onPageStarted(f.webView, url, null);
		shadowOf(f.webView).getWebViewClient().onPageFinished(f.webView, url);
		idle();
	}

	static String lastUrl(BaseWebFragment f) {
		return shadowOf(f.webView).getLastLoadedUrl();
	}

	/** Behind the device check: the init data arrived (home loads), then the intro proceeds. */
	void introDone() {
		// Marking the guide as shown keeps the intro from starting AppGuide. The messages test
		// leaves this unset and sees the guide start.
		ConfigPrefs.setHasShownAppGuide(ma, true);
		ma.onIntroLoadStarted();
		idle();
		loaded(home, lastUrl(home));
		ma.onIntroLoadCompleted();
		// 600 ms of looper time lets the delayed removal of the intro run.
		idleFor(600);
		// Drains the activities started so far, so later getNextStartedActivity calls see only
		// what the test itself caused.
		while (shadowOf(ma).getNextStartedActivity() != null) {
		}
	}

	String contentUrl() {
		// The cast fails if the current fragment is not a CommonWebFragment; on home it is null.
		return lastUrl((CommonWebFragment) ma.getCurrentFragment());
	}

	@Test
	public void launchEndsAtDeviceCheckAlertWhoseButtonEndsTheApp() {
		start(gate(null));
		assertTrue(ma.getCurrentFragment() instanceof IntroFragment);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ma.getString(R.string.root_check_msg), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ma.isFinishing());
	}

	@Test
	public void deepLinkIsOpenedOnceTheIntroIsDone() throws Exception {
		// The link's iwebaction parameter carries URL-encoded JSON, which reaches MainActivity
		// decoded as extra_page_move_action.
		Intent intent = gate(Uri.parse("woorimembers://open?iwebaction=" + URLEncoder.encode(PAGE, "UTF-8")));
		assertEquals(PAGE, intent.getStringExtra("extra_page_move_action"));
		start(intent);
		// The deep link opens as soon as the intro load starts, without waiting for the intro to
		// complete.
		ma.onIntroLoadStarted();
		idle();
		assertEquals(ServerConfig.baseUrl + "/event/view.do?no=7", contentUrl());

		// For this scheme the JSON is the raw query string, not a named parameter, and it reaches
		// the same extra.
		Intent kakao = gate(Uri.parse("kakaolink://gift?" + PAGE));
		assertEquals(PAGE, kakao.getStringExtra("extra_page_move_action"));
	}

	@Test
	public void backOnHomeAsksToExitAndConfirmEndsTheApp() {
		start(gate(null));
		introDone();
		assertEquals(null, ma.getCurrentFragment());
		ma.onBackPressed();
		idle();
		confirm();
		assertTrue(ma.isFinishing());
	}

	@Test
	public void logoutItemAsksAndConfirmLogsOut() {
		start(gate(null));
		introDone();
		SessionManager.getInstance().setLoggedIn(true);
		home.getView().findViewById(R.id.tv_menu_logout).performClick();
		idle();
		// The logout item uses the same ExitConfirmDialog fragment as exit, so the question text
		// shows which confirm it is.
		TextView question = confirmDialog().getDialog().findViewById(R.id.tv_question);
		assertEquals(ma.getString(R.string.alert_logout_confirm_msg), question.getText().toString());
		confirm();
		assertFalse(SessionManager.getInstance().isLoggedIn());
		assertFalse(ma.isFinishing());
		// Confirmed logout clears the session, keeps the app open and reloads appMainUrl at home.
		assertEquals(ServerConfig.appMainUrl, lastUrl(home));
	}

	@Test
	public void backDuringTheIntroEndsTheApp() {
		start(gate(null));
		ma.onBackPressed();
		// During the intro, back finishes at once with no confirm dialog.
		assertTrue(ma.isFinishing());
	}

	DialogFragment confirmDialog() {
		DialogFragment dialog = (DialogFragment) ma.getSupportFragmentManager().findFragmentByTag("ExitConfirmDialog");
		assertNotNull(dialog);
		return dialog;
	}

	void confirm() {
		// Clicks the dialog's confirm button (btn_towconfirm) and idles so its action runs.
		confirmDialog().getDialog().findViewById(R.id.btn_towconfirm).performClick();
		idle();
	}

	@Test
	public void menuIconOpensTheMenuAndBackOrATapClosesIt() {
		start(gate(null));
		introDone();
		ConfigPrefs.setBadgeCount(ma, 3);
		SlidingLayout sliding = (SlidingLayout) ma.findViewById(R.id.sliding_layout);
		View dim = ma.findViewById(R.id.dark_transparent_view);

		home.getView().findViewById(R.id.iv_top_menu).performClick();
		idle();
		// The badge count saved in prefs reaches the menu URL as badgeCnt=3, and loading shows
		// until the page finishes.
		assertEquals(ServerConfig.appMenuUrl + "?badgeCnt=3", lastUrl(menu));
		assertTrue(ma.isLoadingShown());
		loaded(menu, lastUrl(menu));
		idleFor(1000);
		assertTrue(sliding.isMenuOpened());
		assertFalse(ma.isLoadingShown());
		assertEquals(View.VISIBLE, dim.getVisibility());
		assertFalse(menu.isHidden());

		ma.onBackPressed();
		// Back hides the dim view at once, while the slide closed finishes only after the 1 s of
		// looper time.
		assertEquals(View.INVISIBLE, dim.getVisibility());
		idleFor(1000);
		assertFalse(sliding.isMenuOpened());
		assertTrue(menu.isHidden());

		ma.requestCategoryMenuOpen();
		idleFor(1000);
		assertTrue(sliding.isMenuOpened());
		long now = SystemClock.uptimeMillis();
		// A down event at the last pixel column near the top closes the open menu, as a tap beside
		// it does.
		sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sliding.getWidth() - 1, 10, 0));
		idleFor(1000);
		assertFalse(sliding.isMenuOpened());
		assertTrue(menu.isHidden());
	}

	/** Opened before its page has loaded, the menu opens once it has, with the page's callback. */
	@Test
	public void menuOpenedBeforeItsPageLoadsOpensOnceLoaded() {
		start(gate(null));
		introDone();
		// The callback is run on the menu page once it loads, so "onMenu()" becomes the URL
		// "javascript:onMenu();".
		ma.openCategoryMenu("onMenu()");
		assertTrue(ma.isLoadingShown());
		loaded(menu, lastUrl(menu));
		idleFor(1000);
		assertFalse(ma.isLoadingShown());
		assertTrue(((SlidingLayout) ma.findViewById(R.id.sliding_layout)).isMenuOpened());
		assertEquals("javascript:onMenu();", lastUrl(menu));
	}

	@Test
	public void newIntentsAfterTheIntro() {
		start(gate(null));
		introDone();
		// extra_go_web with extra_url opens that URL in a content fragment over home.
		controller.newIntent(new Intent().putExtra("extra_go_web", true).putExtra("extra_url", "https://portal.example/a.do"));
		idle();
		assertEquals("https://portal.example/a.do", contentUrl());

		// extra_go_home removes the content fragment and reloads appMainUrl in home.
		controller.newIntent(new Intent().putExtra("extra_go_home", true));
		idle();
		assertEquals(null, ma.getCurrentFragment());
		assertEquals(ServerConfig.appMainUrl, lastUrl(home));

		controller.newIntent(new Intent().putExtra("extra_go_web", true).putExtra("extra_url", "https://portal.example/b.do")
				.putExtra("extra_post_data", "x=1".getBytes()));
		idle();
		// The post data bytes reach the new fragment's arguments unchanged.
		assertEquals("x=1", new String(ma.getCurrentFragment().getArguments().getByteArray("extra_post_data")));

		controller.newIntent(new Intent().putExtra("extra_page_move_action", PAGE));
		idle();
		assertEquals(ServerConfig.baseUrl + "/event/view.do?no=7", contentUrl());

		PushData push = new PushData();
		push.type = 11;
		// For type 11, values[4] is the path and values[2] the member id. ServerConfig.appUrl +
		// "/push/view.do?no=3" + "&memberId=M01" gives the URL checked below.
		push.values = new String[] { "", "", "M01", "", "/push/view.do?no=3" };
		controller.newIntent(new Intent().putExtra("extra_push_data", push));
		idle();
		assertEquals(ServerConfig.appUrl + "/push/view.do?no=3&memberId=M01", contentUrl());

		// A CIID extra returns to home on wooriMbrUrl and keeps "C1" as the activity's ciid.
		controller.newIntent(new Intent().putExtra("CIID", "C1"));
		idle();
		assertEquals(null, ma.getCurrentFragment());
		assertEquals(ServerConfig.wooriMbrUrl, lastUrl(home));
		assertEquals("C1", ma.getCiid());

		// extra_finish_app finishes the activity during onNewIntent itself, with no idling needed.
		controller.newIntent(new Intent().putExtra("extra_finish_app", true));
		assertTrue(ma.isFinishing());
	}

	void webActionResult(String json) throws Exception {
		// The JSON is URL-encoded before it goes into the webAction extra, and idling lets the
		// result handling run.
		ma.onActivityResult(2001, 2002, new Intent().putExtra("webAction", URLEncoder.encode(json, "UTF-8")));
		idle();
	}

	@Test
	public void webActionResultsOpenTheBrowserOrThePageWithTheSoundFlag() throws Exception {
		start(gate(null));
		introDone();
		// IS_OS_BROWSER=T sends the action to the system browser as ACTION_VIEW at
		// ServerConfig.baseUrl + "/notice.do".
		webActionResult("{\"ACTION_CODE\":\"ACT1009\",\"ACTION_URL\":\"/notice.do\",\"ACTION_PARAM\":{\"IS_OS_BROWSER\":\"T\"}}");
		Intent browser = shadowOf(ma).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ServerConfig.baseUrl + "/notice.do", browser.getDataString());

		ConfigPrefs.setPushSoundEnabled(ma, true);
		// With push sound enabled, ACT2001 appends soundYn=Y to the page URL.
		webActionResult("{\"ACTION_CODE\":\"ACT2001\",\"ACTION_URL\":\"/push/sound.do\",\"ACTION_PARAM\":{}}");
		assertEquals(ServerConfig.baseUrl + "/push/sound.do?soundYn=Y", contentUrl());
	}

	@Test
	public void messagesOpenGuidePushAgreementAndPersonalization() {
		start(gate(null));
		ma.onIntroLoadStarted();
		idle();
		loaded(home, lastUrl(home));
		ma.onIntroLoadCompleted();
		// The guide flag is unset here, so 3100 ms after the load completes AppGuide is started
		// and home stays current.
		idleFor(3100);
		assertEquals(AppGuide.class.getName(), shadowOf(ma).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, ma.getCurrentFragment());

		// Message 200 starts PushAgreeActivity.
		ma.messageHandler.sendEmptyMessage(200);
		idle();
		assertEquals(PushAgreeActivity.class.getName(), shadowOf(ma).getNextStartedActivity().getComponent().getClassName());

		ConfigPrefs.setMemberName(ma, "홍길동");
		ConfigPrefs.setGcmRegistrationId(ma, "token");
		ConfigPrefs.setPushKeyAgree(ma, "9");
		// With these prefs set, message 300 shows the personalization area with the member's name
		// and starts PushAgreeActivity again. The area hides after 1100 ms of looper time.
		ma.messageHandler.sendEmptyMessage(300);
		idle();
		assertEquals(View.VISIBLE, ma.personalizationArea.getVisibility());
		assertEquals("홍길동", ((TextView) ma.findViewById(R.id.iv_custormer_intro)).getText().toString());
		assertEquals(PushAgreeActivity.class.getName(), shadowOf(ma).getNextStartedActivity().getComponent().getClassName());
		idleFor(1100);
		assertEquals(View.GONE, ma.personalizationArea.getVisibility());
	}
}
