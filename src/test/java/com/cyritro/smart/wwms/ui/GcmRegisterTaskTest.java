/*
 * Runs GcmRegisterTask against the local push server stub. It polls the main looper until the task
 * starts the GCM registration service intent. The test then hands that intent to GCMIntentService
 * by hand, as the device would. Finally it checks that the id lands in ConfigPrefs and that the
 * local push server received a packet.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyritro.smart.wwms.GCMIntentService;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalPushServer;

@RunWith(RobolectricTestRunner.class)
public class GcmRegisterTaskTest {
	/**
	 * The Robolectric application serves both as the task's context and as the shadow that records
	 * started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		LocalPushServer.start();
		// Reset after start, so what the server reports below comes only from this test.
		LocalPushServer.reset();
	}

	@After
	public void stop() throws Exception {
		LocalPushServer.stop();
	}

	@Test
	public void gcmIdIsStoredAndTheLocalPushServerIsTried() throws Exception {
		IntroFragment intro = new IntroFragment();
		// The fragment is not attached to an activity. The test sets the context and log-tag
		// fields directly for the task to use.
		intro.context = app;
		intro.logTag = "IntroFragment";
		new GcmRegisterTask(intro).execute();
		Intent registration = null;
		// Polls up to 250 times at 20 ms, about 5 s in all. Each pass idles the main looper so the
		// task's posted work can start the service, and the loop stops at the first started
		// service intent.
		for (int i = 0; i < 250 && registration == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			registration = shadowOf(app).getNextStartedService();
		}
		// If no service started in time, registration is still null and this line throws instead
		// of failing an assertion.
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		String id = registration.getStringExtra("registration_id");

		// GCM's answer reaches the app's service as the device delivers it.
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);

		assertEquals(id, ConfigPrefs.getGcmRegistrationId(app));
		// The service joins the local push registration; the server is reached, but getBytes("")
		// (blank charset) stops the register packet, so the id is not kept as registered there.
		assertEquals(-1, LocalPushServer.received(1).get(0).type);
		assertTrue(app.getSharedPreferences("STORE_REGISTERATION_ID", 0).getString("registration_id", "").isEmpty());
	}
}
