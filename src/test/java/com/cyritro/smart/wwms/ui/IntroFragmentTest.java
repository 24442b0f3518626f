/*
 * Tests the intro after the device check. Each test clears the SecurityManager and V3MobileClient
 * singletons, starts the AppServer stub, launches MainActivity and puts the antivirus app on the
 * device with V3Installer. Calling initSecurity() then runs the status request, init data and home
 * page load against the stub. Data set with AppServer.setData shapes the status JSON for the
 * service-down and notice cases, and stopping the server gives the transport failure. The version
 * tests skip the network and feed a formatted INIT object straight to InitDataCallback, so the
 * update alerts are checked on their own.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.telsarix.v3mobileplus.interfaces.V3MobileClient;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.V3Installer;

/**
 * The intro chain behind the device check (a3030 gives -2 here): from IntroFragment.initSecurity()
 * with the stand-in antivirus app, the status JSON, init data, version check and the switch to home.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroFragmentTest {
	/**
	 * The two %s slots take APP_VER and then APP_MIN_VER. The remaining fields fix the update
	 * messages and the store URL that the alerts use.
	 */
	static final String INIT = "{\"APP_NAME\":\"WWMS\",\"APP_VER\":\"%s\",\"APP_MIN_VER\":\"%s\",\"APP_UPDATE_MESSAGE\":\"필수 업데이트\","
			+ "\"APP_O_UPDATE_DISPLAY\":\"T\",\"APP_O_UPDATE_MESSAGE\":\"선택 업데이트\",\"WWMS_STORE_URL\":\"market://details?id=x\"}";

	MainActivity ma;
	IntroFragment intro;

	@Before
	public void launch() throws Exception {
		// These singletons outlive a test's application, so they are cleared before the activity
		// is built.
		for (Class<?> singleton : new Class<?>[] { SecurityManager.class, V3MobileClient.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppServer.start();
		AppServer.reset();
		ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the launch run up to the device-check alert before the tests go on.
		idle();
		intro = ma.introFragment;
		V3Installer.install(ma.getApplication());
	}

	@After
	public void serverBack() throws Exception {
		// Starts the server again after a test that stopped it, so the stub is left running.
		AppServer.start();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the main looper until an alert other than the device-check one shows (at most 30 s). */
	AlertDialog awaitAlert() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			// The device-check alert stays the latest dialog until another one shows, so a
			// different message means a new alert has appeared.
			if (!ma.getString(R.string.root_check_msg).equals(shadowOf(dialog()).getMessage().toString())) {
				return dialog();
			}
		}
		throw new AssertionError("no alert");
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void serviceUpGoesOnThroughInitDataToPushRegistrationAndHome() throws Exception {
		intro.initSecurity();
		// Loops until the home web view has a URL, failing once 30 s of wall time pass, and idles
		// the main looper each pass.
		for (long end = System.currentTimeMillis() + 30000; ma.homeWebFragment.webView.getUrl() == null; Thread.sleep(50)) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
		}
		assertEquals(ServerConfig.wooriMbrUrl, ma.homeWebFragment.webView.getUrl());
		assertEquals("1.0.0", AppConfig.getInstance().minVersion);
		// The first /checkDeviceInfo.do call must carry firstYn=Y in its session.
		assertEquals("Y", AppServer.received("/checkDeviceInfo.do").get(0).session.get("firstYn"));
		String gcm = null;
		// Skips other started services until the GCM registration intent appears, and fails after
		// 5 s.
		for (long end = System.currentTimeMillis() + 5000; !"com.google.android.c2dm.intent.REGISTRATION".equals(gcm); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
			Intent service = shadowOf(ma.getApplication()).getNextStartedService();
			gcm = service == null ? null : service.getAction();
		}

		MainActivityTest.loaded(ma.homeWebFragment, ServerConfig.wooriMbrUrl);
		// After the home page loads, 1600 ms of looper time lets the intro fragment be removed,
		// leaving no current fragment and no loading view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(null, ma.getCurrentFragment());
		assertFalse(ma.isLoadingShown());
	}

	@Test
	public void serviceDownShowsAlertThatEndsTheApp() throws Exception {
		AppServer.setData("smtcomPM.json", "{\"SERVICE_AVAILABLE\":\"F\",\"NOTICE_AVAILABLE\":\"F\"}");
		intro.initSecurity();
		AlertDialog alert = awaitAlert();
		assertEquals(ma.getString(R.string.alert_service_not_available), shadowOf(alert).getMessage().toString());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void noticeShowsFirstThenTheServiceFlagDecides() throws Exception {
		// The notice shows first even though the service flag is F. The app ends only when the
		// notice's button is pressed.
		AppServer.setData("smtcomPM.json", "{\"SERVICE_AVAILABLE\":\"F\",\"NOTICE_AVAILABLE\":\"T\",\"NOTICE_MESSAGE\":\"점검 중입니다\"}");
		intro.initSecurity();
		AlertDialog alert = awaitAlert();
		assertEquals("점검 중입니다", shadowOf(alert).getMessage().toString());
		assertFalse(ma.isFinishing());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheTransportAlert() throws Exception {
		AppServer.stop();
		intro.initSecurity();
		AlertDialog alert = awaitAlert();
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void testHostChoiceSendsTheStatusCheckToTheTestHost() throws Exception {
		// Choosing item 0 sends the status request to the test host. The finally block resets
		// ServerConfig so later tests use the default host.
		new HostChoiceListener(intro).onClick(null, 0);
		try {
			intro.initSecurity();
			for (long end = System.currentTimeMillis() + 30000; AppServer.received("/service/smtcomPM.json").isEmpty(); Thread.sleep(50)) {
				assertTrue(System.currentTimeMillis() < end);
				idle();
			}
			assertEquals("test.finance.example", AppServer.received("/service/smtcomPM.json").get(0).host);
		} finally {
			ServerConfig.resetMode();
		}
	}

	void initData(String version, String minVersion) throws Exception {
		// Calls the callback as a successful response would, then idles so the alert or page load
		// it posts runs.
		new InitDataCallback(intro, ma).handleResult("", "0000", 0, "",
				new JSONObject(String.format(INIT, version, minVersion)));
		idle();
	}

	@Test
	public void belowMinimumVersionForcesTheUpdate() throws Exception {
		// Latest and minimum 9.0.0 force the update. The positive button is labelled
		// update_cancle, while the negative one opens the store URL and ends the app.
		initData("9.0.0", "9.0.0");
		AlertDialog alert = dialog();
		assertEquals("필수 업데이트", shadowOf(alert).getMessage().toString());
		assertEquals(ma.getString(R.string.update_cancle), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(alert, DialogInterface.BUTTON_NEGATIVE);
		Intent store = shadowOf(ma).getNextStartedActivity();
		assertEquals("market://details?id=x", store.getDataString());
		assertTrue(ma.isFinishing());
	}

	@Test
	public void belowLatestVersionOffersTheUpdateAndNextTimeGoesOn() throws Exception {
		// Minimum 1.0.0 and latest 9.0.0 give the optional alert. Home is already loaded behind
		// it, and the intro stays until the alert is answered.
		initData("9.0.0", "1.0.0");
		AlertDialog alert = dialog();
		assertEquals("선택 업데이트", shadowOf(alert).getMessage().toString());
		assertEquals(ServerConfig.wooriMbrUrl, ma.homeWebFragment.webView.getUrl());
		MainActivityTest.loaded(ma.homeWebFragment, ServerConfig.wooriMbrUrl);
		assertTrue(ma.getCurrentFragment() instanceof IntroFragment);
		// Pressing positive dismisses the offer; after 600 ms the intro is removed and the app
		// keeps running.
		press(alert, DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(null, ma.getCurrentFragment());
		assertFalse(ma.isFinishing());
	}

	@Test
	public void versionsCompareByTheirParts() throws Exception {
		// A two-part version is accepted. Since minimum 1.0.0 does not force the update but 1.1
		// does, the app's version lies between them when compared part by part.
		initData("1.1", "1.1");
		assertEquals("필수 업데이트", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void badVersionFieldShowsTheParsingAlertThatEndsTheApp() throws Exception {
		// A non-numeric version shows the parsing alert prefixed with [T004], and its button ends
		// the app.
		initData("x", "1.0.0");
		AlertDialog alert = dialog();
		assertEquals("[T004]\n" + ma.getString(R.string.alert_res_parsing_error_msg), shadowOf(alert).getMessage().toString());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ma.isFinishing());
	}
}
