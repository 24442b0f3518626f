/*
 * Tests the push agreement screen against the local AppServer. Each button sends one
 * pushTokenInsert request, and the stored agreement becomes Y, N or 9 depending on the button, the
 * checkbox and the server's answer. tapAndAwaitAnswer clicks a view and polls the main looper
 * until the activity finishes or an alert appears. It then asserts that exactly one request was
 * sent, and the server's recorded state shows the agreement value it received.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PushAgreeActivityTest {
	private PushAgreeActivity activity;

	@Before
	public void open() throws Exception {
		AppServer.start();
		AppServer.reset();
		// The activity is built after the reset so that its requests are counted from zero.
		activity = Robolectric.buildActivity(PushAgreeActivity.class).setup().get();
	}

	@After
	public void stop() {
		AppServer.stop();
	}

	/** Taps a view, then waits for the server's answer to reach the screen. */
	private void tapAndAwaitAnswer(int viewId) throws Exception {
		activity.findViewById(viewId).performClick();
		// Polls for up to 200 rounds of 20 ms, about four seconds. The request runs off the main
		// thread and its answer comes back as posted main-thread work.
		for (int i = 0; i < 200 && !activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, AppServer.received("/pushTokenInsert.do").size());
	}

	@Test
	public void confirmWithTheCheckedBoxAgrees() throws Exception {
		// The box starts checked, so pressing confirm alone means agreement.
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_coach_mark_not_show)).isChecked());
		tapAndAwaitAnswer(R.id.btn_towconfirm);
		assertEquals("Y", ConfigPrefs.getPushKeyAgree(activity));
		assertEquals("Y", ((JSONObject) AppServer.STATE.get("pushAgreement")).getString("PUSH_AGREE"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void confirmWithTheBoxUncheckedRefuses() throws Exception {
		// One click unchecks the box, so confirm then sends N.
		activity.findViewById(R.id.cb_coach_mark_not_show).performClick();
		tapAndAwaitAnswer(R.id.btn_towconfirm);
		assertEquals("N", ConfigPrefs.getPushKeyAgree(activity));
		assertEquals("N", ((JSONObject) AppServer.STATE.get("pushAgreement")).getString("PUSH_AGREE"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeKeepsAsking() throws Exception {
		// Closing still sends a request but stores 9, so the question stays unanswered and is
		// asked again.
		tapAndAwaitAnswer(R.id.iv_popup_close);
		assertEquals("9", ConfigPrefs.getPushKeyAgree(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorAnswerResetsTheChoice() throws Exception {
		// Makes the server answer with error E100. The alert message starts with the code in
		// brackets, and after OK the agreement goes back to 9 and the screen closes.
		AppServer.STATE.put("pushTokenInsert.error", "E100");
		tapAndAwaitAnswer(R.id.btn_towconfirm);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(error).getMessage().toString().startsWith("[E100]"));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9", ConfigPrefs.getPushKeyAgree(activity));
		assertTrue(activity.isFinishing());
	}
}
