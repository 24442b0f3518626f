/*
 * Tests the push-notification and analytics paths of MainActivity and its web fragments, building
 * on WebTestBase. WebTestBase supplies the running activity ma, its fragments, and the helpers
 * act, js, next, idle and alert. A local AppServer is started and reset before each test and
 * stopped after it, so calls to the server such as the push token upload can be counted. push
 * builds PushData of type 11 from a semicolon-separated value string, and the shadowed WebView
 * records posted URLs to show where a tapped push leads.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PushData;
import com.igaworks.adpopcorn.IgawAdpopcorn;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AdServiceRecorder;
import stubs.server.AppServer;

/** Push and ad jobs that run in MainActivity and its web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTestBase.PostRecordingWebView.class)
public class PushAdsWebTest extends WebTestBase {

	@Before
	public void startServer() throws Exception {
		// reset clears requests recorded by earlier tests, so received() counts only the requests
		// made in this test.
		AppServer.start();
		AppServer.reset();
	}

	@After
	public void stopServer() {
		AppServer.stop();
	}

	private static PushData push(String rawValues) {
		PushData pushData = new PushData();
		pushData.type = 11;
		pushData.rawValues = rawValues;
		pushData.getValues();
		return pushData;
	}

	private NotificationManager notifications() {
		return (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tappedPushLoadsTheMemberPageAndClearsNotifications() {
		// The intro's last step (behind the device check) clears the launcher badge.
		ma.onIntroLoadCompleted();
		// The launcher badge is cleared with a broadcast, and the newest broadcast must carry
		// badge_count 0.
		List<Intent> broadcasts = shadowOf(ma.getApplication()).getBroadcastIntents();
		assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
		// A notification is posted first so the test can see that opening the push clears it.
		notifications().notify(1, new Notification());
		// In "a;b;M01;;/mbr/alarm.do?id=1;" the third field becomes memberId and the fifth becomes
		// the page path, as the posted URL below shows.
		ma.onNewIntent(new Intent(ma, MainActivity.class).putExtra("extra_push_data", push("a;b;M01;;/mbr/alarm.do?id=1;")));
		idle();
		// The path is joined to ServerConfig.appUrl. The member id is added with & because the
		// path already has a query.
		assertEquals(ServerConfig.appUrl + "/mbr/alarm.do?id=1&memberId=M01", PostRecordingWebView.postedUrl);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void coldStartFromPushOpensTheAlarmBox() {
		// The page path is empty here, so after startHome the home fragment opens the member main
		// page with alarmBoxList=Y.
		Intent intent = new Intent(ma, MainActivity.class).putExtra("extra_push_data", push("a;b;M01;;;"));
		MainActivity cold = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		cold.startHome();
		idle();
		assertEquals(ServerConfig.wooriMbrUrl + "?alarmBoxList=Y", js(cold.homeWebFragment));
	}

	@Test
	public void unansweredAgreementOpensTheAgreeScreen() {
		// With a registration id stored and the agreement set to Y, message 300 starts nothing.
		// With the value 9, the same message opens PushAgreeActivity.
		ConfigPrefs.setGcmRegistrationId(ma, "APA91b-1");
		ConfigPrefs.setPushKeyAgree(ma, "Y");
		ma.messageHandler.sendEmptyMessage(300);
		idle();
		assertNull(next());
		ConfigPrefs.setPushKeyAgree(ma, "9");
		ma.messageHandler.sendEmptyMessage(300);
		idle();
		assertEquals(PushAgreeActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void agreementIsSentOncePerScreen() throws Exception {
		ConfigPrefs.setPushKeyAgree(ma, "Y");
		// Both the home page and a content page send DVI1002, yet only one request may reach the
		// server.
		act(home, "{ACTION_CODE:'DVI1002'}");
		act(content(), "{ACTION_CODE:'DVI1002'}");
		// Polls for up to 100 rounds of 20 ms until the first request arrives. It then waits 200
		// ms more so that a late second request would also be counted.
		for (int i = 0; i < 100 && AppServer.received("/pushTokenInsert.do").isEmpty(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		assertEquals(1, AppServer.received("/pushTokenInsert.do").size());
	}

	@Test
	public void signInAndPageAnalyticsReachTheAdServices() throws Exception {
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT2005',ACTION_PARAM:{JOIN_YN:'Y'}}");
		// The content page's igawJs interface is taken from the shadow WebView and called
		// directly, as page script would call it.
		AnalyticsJsBridge igawJs = (AnalyticsJsBridge) shadowOf(c.webView).getJavascriptInterface("igawJs");
		igawJs.callFirstTimeExperience("tutorial");
		igawJs.callFirstTimeExperience("buy", "1000");
		igawJs.callPurchase("{\"item\":\"coffee\"}");
		igawJs.callRetention("visit");
		igawJs.callRetention("visit", "2");
		igawJs.callSetAge("31");
		igawJs.callSetGender("2");
		// setGender 3 is the last call made, yet it is missing from the expected list, so that
		// value leaves no record.
		igawJs.callSetGender("3");
		List<String> calls = AdServiceRecorder.calls();
		// Only the last nine recorded calls are compared because setup records calls of its own.
		// ACT2005 with JOIN_YN Y accounts for the first two entries.
		assertEquals(Arrays.asList("IgawAdbrix.retention sign_in", "TnkSession.actionCompleted",
				"IgawAdbrix.firstTimeExperience tutorial", "IgawAdbrix.firstTimeExperience buy 1000",
				"IgawCommerce.purchase {\"item\":\"coffee\"}", "IgawAdbrix.retention visit", "IgawAdbrix.retention visit 2",
				"IgawCommon.setAge 31", "IgawCommon.setGender 2"), calls.subList(calls.size() - 9, calls.size()));
	}

	@Test
	public void advertisingIdIsHandedToThePage() throws Exception {
		CommonWebFragment c = content();
		String before = js(c);
		ma.callJsWithAdvertId("onAdId");
		// Play services is not installed yet, so no answer may reach the page. The sleep gives a
		// background lookup time to run if one was started.
		Thread.sleep(500);
		idle();
		assertEquals("without Play services nothing is called", before, js(c));

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing a package named com.google.android.gms lets the advertising-id lookup
		// proceed.
		shadowOf(ma.getPackageManager()).installPackage(gms);
		ma.callJsWithAdvertId("onAdId");
		for (int i = 0; i < 100 && java.util.Objects.equals(before, js(c)); i++) {
			Thread.sleep(20);
			idle();
		}
		// The expected id is read from the same AdvertisingIdClient, so the test does not depend
		// on a fixed value.
		String id = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(ma).getId();
		assertEquals("javascript:onAdId({\"advertId\":\"" + id + "\"});", js(c));
	}

	@Test
	public void offerwallBlankColoursStopItAndClosingRefreshesPoints() throws Exception {
		CommonWebFragment c = content();
		// ACT2013 with only MEMBER_ID shows the web action error alert.
		act(c, "{ACTION_CODE:'ACT2013',ACTION_PARAM:{MEMBER_ID:'M01'}}");
		assertEquals(str(R.string.alert_web_action_arror_msg), alert());

		// After the offerwall is opened directly and its dialog is dismissed, the content page is
		// told to reload points through selectUserPoint.
		IgawAdpopcorn.openOfferWall(ma);
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("javascript:selectUserPoint();", js(c));
	}

	@Test
	public void firstLaunchIsReportedOnce() {
		// Counts first-launch reports among all recorded calls. Exactly one must be present after
		// another MainActivity has been built.
		Robolectric.buildActivity(MainActivity.class).setup();
		int reports = 0;
		for (String call : AdServiceRecorder.calls()) {
			if (call.startsWith("Quatavo.appFirstLaunched")) {
				reports++;
			}
		}
		assertEquals(1, reports);
	}

	@Test
	public void gateStartsAndEndsTheAnalyticsSession() {
		// pause() ends the analytics session, so the last endSession must come after startSession.
		Robolectric.buildActivity(GateActivity.class).setup().pause();
		List<String> calls = AdServiceRecorder.calls();
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("IgawCommon.startApplication", "IgawCommon.startSession", "IgawCommon.endSession")));
		assertTrue(calls.indexOf("IgawCommon.startSession") < calls.lastIndexOf("IgawCommon.endSession"));
	}
}
