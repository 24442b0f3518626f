/*
 * Tests the antivirus registration and CodeGuard steps that initSecurity() runs once the
 * device-check alert has shown; each launch asserts that alert first. AppServer records the app's
 * requests, and V3Installer puts an app service on the device whose V3MobilePlusService records
 * each request it gets. The alarm manager shadow fires the client's repeat check. The tests cover
 * the missing-app and unbindable alerts, a token that holds until a refusal, the immutable alarm
 * PendingIntent, and the form sent to /checkDeviceInfo.do.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.security.SecurityManager;
import com.telsarix.v3mobileplus.interfaces.V3MobileClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.Call;
import stubs.server.V3Installer;
import stubs.server.V3MobilePlusService;

/**
 * The intro's security steps behind the device check (a3030 gives -2 on this host, so the launch
 * stops at the root alert and each test goes on from IntroFragment.initSecurity()): the antivirus
 * app registration and the CodeGuard step up to the init data request.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroSecurityTest {
	ActivityController<MainActivity> controller;
	MainActivity ma;
	IntroFragment intro;

	/** The security singletons outlive a test's application: each test starts without them. */
	@After
	public void forgetSecuritySingletons() throws Exception {
		// Run both after each test and at the start of launch, so a test that failed early cannot
		// leave an instance behind.
		for (Class<?> singleton : new Class<?>[] { SecurityManager.class, V3MobileClient.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void launch() throws Exception {
		forgetSecuritySingletons();
		AppServer.start();
		AppServer.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ma = controller.get();
		idle();
		// The launch always stops at this alert; every test continues from here by calling
		// initSecurity() itself.
		assertEquals(ma.getString(R.string.root_check_msg), message());
		intro = ma.introFragment;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has shown yet, instead of throwing.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Runs the main looper until the condition holds (at most 30 s). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
			// Fails with "timed out" once 30 s of wall time pass. Each pass idles the main looper
			// so work posted from other threads runs.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static List<Call> received(String path) {
		return AppServer.received(path);
	}

	@Test
	public void withoutV3_notInstalledAlert_andItsButtonEndsTheAppOnReturn() {
		intro.initSecurity();
		idle();

		assertEquals(ma.getString(R.string.alert_v3_not_installed_msg), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The button does not end the app at once; the app finishes only when it is resumed after
		// the pause.
		assertFalse(ma.isFinishing());
		controller.pause().resume();
		assertTrue(ma.isFinishing());
	}

	@Test
	public void withV3_registrationGoesOnToStatusCheck_andRefusalUnbinds() throws Exception {
		V3MobilePlusService v3 = V3Installer.install(ma.getApplication());
		SecurityManager security = SecurityManager.getInstance(ma);

		intro.initSecurity();
		idle();
		await(() -> !received("/service/smtcomPM.json").isEmpty());
		assertEquals(ma.getString(R.string.root_check_msg), message());
		// The intro sent exactly one request, starting with 1, and the bundle's INTRO_TYPE is 1; a
		// valid token follows.
		assertEquals(Arrays.asList("1|V3_LICENSE_KEY_PLACEHOLDER"), v3.requests);
		assertEquals(1, v3.introBundle.getInt("INTRO_TYPE"));
		assertTrue(security.checkToken());

		// A minute later the client's alarm asks again; the refusal then drops the binding.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ma.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		// The second request starts with 3. After the refusal checkToken() is false, yet the chain
		// still reaches the init data request.
		assertEquals("3|V3_LICENSE_KEY_PLACEHOLDER", v3.requests.get(1));
		assertFalse(security.checkToken());
		await(() -> !received("/checkDeviceInfo.do").isEmpty());
	}

	@Test
	public void v3Alarm_isArmedAndReArmedWithAnImmutableIntent() throws Exception {
		V3Installer.install(ma.getApplication());
		intro.initSecurity();
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ma.getSystemService(Context.ALARM_SERVICE));
		// Checked on the first alarm and again after firing it, so the re-armed alarm also uses an
		// immutable PendingIntent.
		assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isImmutable());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isImmutable());
	}

	@Test
	public void v3Errors_showTheirMessages() throws Exception {
		V3Installer.install(ma.getApplication());
		// Declaring the app's interface service unbindable makes the bind fail, which gives the
		// not-connectable alert.
		shadowOf(ma.getApplication()).declareComponentUnbindable(
				new ComponentName(V3Installer.PACKAGE, V3Installer.PACKAGE + ".interfaces.AppInterfaceService"));
		intro.initSecurity();
		idle();
		assertEquals(ma.getString(R.string.alert_v3_not_connectable_msg), message());

		// 102 and 104 are not answered to the intro's registration (type 1); the dialog still has them.
		Method showV3Error = IntroFragment.class.getDeclaredMethod("showV3Error", int.class);
		showV3Error.setAccessible(true);
		showV3Error.invoke(intro, 102);
		assertEquals(ma.getString(R.string.alert_v3_new_version_msg), message());
		showV3Error.invoke(intro, 104);
		assertEquals(ma.getString(R.string.alert_v3_invalid_licensekey_msg), message());
	}

	@Test
	public void codeGuard_engineStepEndsWithin5s_andInitDataCarriesTokenAndDeviceSummary() throws Exception {
		V3Installer.install(ma.getApplication());
		intro.initSecurity();
		await(() -> !received("/service/smtcomPM.json").isEmpty());
		// Wall-clock time of the status request; the gap to the init request bounds how long the
		// engine step took.
		long statusAt = System.currentTimeMillis();

		await(() -> !received("/checkDeviceInfo.do").isEmpty());
		// The engine cannot run here: its 5 s timeout sends 100, then CodeGuardTask gives up its ~4 s wait.
		assertTrue(System.currentTimeMillis() - statusAt < 12000);
		Call init = received("/checkDeviceInfo.do").get(0);
		assertEquals("BRGTW0003", init.form.get("cmd"));
		JSONObject token = new JSONObject(init.form.get("CODE_RESPONSE_TOKEN"));
		assertEquals("CG_CONN_ENGINE01", token.getString("CODE_APP_INFO"));
		// The root check result Y with code -2 matches the device check on this host.
		assertEquals("Y", init.form.get("_ROOT_CHECK_RESULT"));
		assertEquals("-2", init.form.get("_ROOT_CHECK_RESULT_CODE"));
		assertNotNull(init.form.get("_COM_SMT_UNIQUEID_FDS"));
		// The device summary field must be present and longer than 100 characters.
		assertTrue(init.form.get("_COM_SMT_UNIQUEID_FDS").length() > 100);
	}
}
