/*
 * Sends envelopes that /echo.do returns unchanged, so each test dictates the server's reply and
 * watches how ResponseHandler routes it. The send helper stores the five handleResult arguments in
 * result. It stops polling once that callback has run or an alert has appeared. confirm checks the
 * alert text, presses OK and returns whatever activity was started. A 0000 code reaches
 * handleResult with no dialog. An error code shows "[code]\nmessage" and, on OK, acts on
 * H_ACTION_CD. A CodeGuard error under _tran_res_data ends the app about three seconds later.
 */
package com.cyritro.smart.wwms.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.MainActivity;
import com.cyritro.smart.wwms.ui.login.PINLogin;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;

/**
 * ResponseHandler on the envelopes a server sends. The test endpoint /echo.do answers the envelope
 * the test posts as _JSON_DATA.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
	private BaseActivity activity;
	private Object[] result;

	@Before
	public void setUp() throws Exception {
		AppServer.reset();
		AppServer.start();
		// Answers with the JSON the request posted as _JSON_DATA, so the envelope passed to send
		// becomes the response.
		AppServer.handle("/echo.do", c -> c.json(c.jsonData()));
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	private void send(JSONObject envelope) throws Exception {
		// A fresh array per send means a null result[0] shows handleResult has not run for this
		// request.
		result = new Object[5];
		// Without this reset, the dialog from an earlier send would end the wait loop at once and
		// be checked again.
		ShadowAlertDialog.reset();
		new TransactionRequester(activity).request(ServerConfig.baseUrl + "/echo.do", "BRMBR0001", "", envelope,
				new ResponseHandler(activity) {
					@Override
					public void handleResult(String tranCode, String errorCode, int actionCode, String flowData,
							JSONObject body) {
						result[0] = tranCode;
						result[1] = errorCode;
						result[2] = actionCode;
						result[3] = flowData;
						result[4] = body;
					}
				});
		// At most 500 rounds of 20 ms, about ten seconds, ending early on a callback or a shown
		// alert.
		for (int i = 0; i < 500 && result[0] == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Every error envelope carries the same message, so confirm can check the full alert text from
	 * the code alone.
	 */
	private static JSONObject error(String code, int action, String url) throws Exception {
		return new JSONObject().put("H_RETURN_CD", code).put("H_RETURN_MSG", "처리할 수 없습니다.")
				.put("H_ACTION_CD", action).put("H_RETURN_URL", url);
	}

	/** Shows the error, checks its text, presses OK and returns the activity that started. */
	private Intent confirm(String code) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[" + code + "]\n처리할 수 없습니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when pressing OK started no activity, which the 1001 and 1000 cases rely
		// on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void successReachesHandleResult() throws Exception {
		send(new JSONObject().put("H_RETURN_CD", "0000").put("H_ACTION_CD", 1007).put("H_RETURN_URL", "/next.do")
				.put("_RES_DATA", new JSONObject().put("PIN_FAIL_CNT", "0")));

		assertEquals("BRMBR0001", result[0]);
		assertEquals("0000", result[1]);
		assertEquals(1007, result[2]);
		assertEquals("/next.do", result[3]);
		assertEquals("0", ((JSONObject) result[4]).getString("PIN_FAIL_CNT"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void errorButtonRunsTheActionCode() throws Exception {
		// Starting logged in lets the E1002 case show that its action logs the session out.
		SessionManager.getInstance().setLoggedIn(true);
		send(error("E1002", 1002, ""));
		Intent logout = confirm("E1002");
		assertTrue(logout.getBooleanExtra("extra_go_home", false));
		assertFalse(SessionManager.getInstance().isLoggedIn());

		send(error("E1004", 1004, ""));
		assertTrue(confirm("E1004").getBooleanExtra("extra_go_home", false));

		// Action 1005 prefixes H_RETURN_URL with ServerConfig.baseUrl, giving baseUrl +
		// "/notice.do" as extra_url.
		send(error("E1005", 1005, "/notice.do"));
		assertEquals(ServerConfig.baseUrl + "/notice.do", confirm("E1005").getStringExtra("extra_url"));

		send(error("E1006", 1006, ""));
		assertEquals(PINLogin.class.getName(), confirm("E1006").getComponent().getClassName());

		send(error("E9999", 9999, ""));
		Intent finish = confirm("E9999");
		assertEquals(MainActivity.class.getName(), finish.getComponent().getClassName());
		assertTrue(finish.getBooleanExtra("extra_finish_app", false));

		send(error("E1001", 1001, ""));
		// Action 1001 only closes the alert: nothing starts and handleResult is never called, so
		// result[0] stays null.
		assertNull(confirm("E1001"));
		assertNull(result[0]);

		// Action 1000 starts nothing but hands the error code and return URL on to handleResult.
		send(error("E1000", 1000, "/back.do"));
		assertNull(confirm("E1000"));
		assertEquals("E1000", result[1]);
		assertEquals("/back.do", result[3]);
	}

	@Test
	public void codeGuardErrorEndsTheAppAfterThreeSeconds() throws Exception {
		// This envelope has no H_RETURN_CD; the error comes from the first object of the
		// _tran_res_data array instead.
		send(new JSONObject().put("_tran_res_data", new JSONArray().put(new JSONObject()
				.put("_error_cd", "CG0003").put("_error_action", 1001).put("_error_msg", "보안 검증에 실패했습니다."))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[CG0003]\n보안 검증에 실패했습니다.", shadowOf(dialog).getMessage().toString());
		// At 2900 ms nothing has started yet; another 200 ms, 3100 ms in all, passes the
		// three-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent finish = shadowOf(activity).getNextStartedActivity();
		assertTrue(finish.getBooleanExtra("extra_finish_app", false));
	}
}
