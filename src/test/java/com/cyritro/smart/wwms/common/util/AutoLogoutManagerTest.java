/*
 * Tests the idle-logout manager through its process-wide singleton. A reflection reset before each
 * test clears the cached instance, so each test's application gets a fresh manager. The private
 * timer field is read the same way to tell whether a timer is running. The main test shows
 * MainActivity starting the timer for a logged-in session and dropping it on pause. A restarted
 * short timer then sends a warning broadcast before it ends the session and starts MainActivity
 * with the timeout flag. startShortTimer lets other screens' tests reuse the same reset with short
 * delays.
 */
package com.cyritro.smart.wwms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.ui.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Idle logout: a logged-in session's screen starts the timer; it warns, then logs out. */
@RunWith(RobolectricTestRunner.class)
public class AutoLogoutManagerTest {

	@Before
	public void forgetManager() throws Exception {
		Field instance = AutoLogoutManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field on a null target clears the cached singleton. Without this, a
		// manager bound to an earlier test's context would carry over into this test.
		instance.set(null, null);
	}

	/** A fresh manager for context, its timer started with short delays (for screens' tests). */
	public static AutoLogoutManager startShortTimer(Context context, long warningDelay, long logoutDelay) throws Exception {
		// Reuses the @Before reset, so callers from other test classes get a manager bound to
		// their own context and not one left from an earlier test.
		new AutoLogoutManagerTest().forgetManager();
		AutoLogoutManager manager = AutoLogoutManager.getInstance(context);
		manager.startTimer(warningDelay, logoutDelay);
		return manager;
	}

	static Object timer(AutoLogoutManager manager) throws Exception {
		Field timer = AutoLogoutManager.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// A null result means no timer is scheduled. The tests use null and non-null as the
		// stopped and running signals.
		return timer.get(manager);
	}

	static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Returns the newest broadcast. It throws if nothing was broadcast, since get(-1) fails on
		// an empty list.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void idleLoggedInSessionIsWarnedThenLoggedOut() throws Exception {
		SessionManager.getInstance().setLoggedIn(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AutoLogoutManager manager = AutoLogoutManager.getInstance(controller.get());
		assertNotNull(timer(manager));
		controller.pause();
		// Pausing the activity must clear the timer that setup started.
		assertNull(timer(manager));

		manager.startTimer(100, 300);
		// Sleeping 200 ms passes the 100 ms warning delay but not the 300 ms logout delay. After
		// idling, only the warning has gone out and the session is still logged in.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("action_auto_logout_info", lastBroadcast().getAction());
		assertTrue(SessionManager.getInstance().isLoggedIn());

		// With 500 ms slept in all, the 300 ms logout delay has also passed. The session ends and
		// MainActivity is started again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SessionManager.getInstance().isLoggedIn());
		Intent main = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("extra_session_timeout", false));
	}

	@Test
	public void loggedOutSessionStartsNoTimer() throws Exception {
		// With the session cleared, building MainActivity must leave the manager without a timer.
		SessionManager.clearSession();
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(timer(AutoLogoutManager.getInstance(ma)));
	}

	@Test
	public void logoutThroughTheApplicationContextOpensMainActivity() {
		SessionManager.getInstance().setLoggedIn(true);
		// Uses the application context instead of an activity, so the started intent is read from
		// the application's shadow.
		AutoLogoutManager.getInstance(RuntimeEnvironment.getApplication()).forceLogout();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("extra_session_timeout", false));
	}
}
