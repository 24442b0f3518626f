/*
 * Sends real HTTP posts through TransactionRequester to AppServer and checks form fields, the
 * session cookie, redirects, the alert for an unreachable server and the process TLS defaults. The
 * post helper's callback stores the tran code in box[1] and the result in box[0]. await then
 * sleeps and idles the main looper until box[0] is set, so a result handed over through the looper
 * reaches the test thread. A RequestTask with trust-all enabled is also run directly, to show the
 * JVM-wide HTTPS defaults are the same objects afterwards.
 */
package com.cyritro.smart.wwms.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.CookieManager;

import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestResult;
import com.cyritro.smart.common.net.RequestTask;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.ui.BaseActivity;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.Call;

/** Transactions through TransactionRequester to the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRequesterTest {
	private BaseActivity activity;

	@Before
	public void setUp() throws Exception {
		AppServer.reset();
		AppServer.start();
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	/** Runs the main looper until the callback has its result. */
	static void await(Object[] box) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, before the assertion below reports no
		// answer.
		for (int i = 0; i < 500 && box[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer", box[0]);
	}

	private RequestResult post(String url, String tranCode, JSONObject json) throws Exception {
		final Object[] box = new Object[2];
		new TransactionRequester(activity).request(url, tranCode, "", json, new RequestCallback() {
			@Override
			public void onRequestComplete(String code, RequestResult result) {
				// The code is stored before the result, so once await sees box[0] set, box[1] is
				// already filled.
				box[1] = code;
				box[0] = result;
			}
		});
		await(box);
		// The callback must receive the same tran code that was passed to request.
		assertEquals(tranCode, box[1]);
		return (RequestResult) box[0];
	}

	@Test
	public void postsTheFormAndKeepsTheSessionCookie() throws Exception {
		// The push token URL is expected to reach /pushTokenInsert.do on host portal.example.
		RequestResult first = post(ServerConfig.pushTokenInsertUrl, "", new JSONObject().put("PUSH_AGREE", "Y"));

		assertEquals("0000", first.getJsonData().getString("H_RETURN_CD"));
		Call call = AppServer.received("/pushTokenInsert.do").get(0);
		assertEquals("portal.example", call.host);
		assertEquals("0515", call.form.get("_SYSTEM_MDI_KDCD"));
		// a3030 has no native library here: rc -2, sent as a rooted device.
		assertEquals("Y", call.form.get("isPhone"));
		assertEquals("-2", call.form.get("_ROOT_CHECK_RESULT_CODE"));
		assertEquals("", call.form.get("__ID"));
		assertTrue(call.userAgent.startsWith("WWMS"));
		// AppServer keeps the posted agreement in STATE, showing the JSON body arrived as sent.
		assertEquals("Y", ((JSONObject) AppServer.STATE.get("pushAgreement")).getString("PUSH_AGREE"));

		String session = CookieManager.getInstance().getCookie(ServerConfig.baseUrl);
		// The server's session cookie must be kept in CookieManager under the base URL.
		assertTrue(session, session.contains("JSESSIONID="));

		post(ServerConfig.pushTokenInsertUrl, "", new JSONObject().put("PUSH_AGREE", "N"));
		List<Call> calls = AppServer.received("/pushTokenInsert.do");
		// The second post must send back the same JSESSIONID; the equality also requires the
		// stored cookie string to be only that pair.
		assertEquals(session, "JSESSIONID=" + calls.get(1).cookies.get("JSESSIONID"));
	}

	@Test
	public void followsARedirect() throws Exception {
		// The redirect goes to smtcomUrl, whose JSON reply carries SERVICE_AVAILABLE.
		AppServer.handle("/moved.do", c -> c.redirect(ServerConfig.smtcomUrl));

		RequestResult result = post(ServerConfig.baseUrl + "/moved.do", "", new JSONObject());

		assertEquals("T", result.getJsonData().getString("SERVICE_AVAILABLE"));
		assertEquals(1, AppServer.received("/service/smtcomPM.json").size());
	}

	@Test
	public void unreachableServerShowsTheTransportAlert() throws Exception {
		// Stopping the server before the request makes the connection fail.
		AppServer.stop();
		final Object[] box = new Object[3];
		new TransactionRequester(activity).request(ServerConfig.pushTokenInsertUrl, "", "", new JSONObject(),
				new ResponseHandler(activity) {
					@Override
					public void handleResult(String tranCode, String errorCode, int actionCode, String flowData,
							JSONObject body) {
						box[1] = errorCode;
						box[2] = actionCode;
					}
				});
		// No result comes back here, so the loop waits for the alert instead, again for about ten
		// seconds.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The transport error codes are hidden strings (blank), so the alert has no code and no text.
		assertEquals("", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK, handleResult gets an empty error code and action 1000, and no activity is
		// started.
		assertEquals("", box[1]);
		assertEquals(1000, box[2]);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void trustAllTaskLeavesTheProcessDefaultsAlone() throws Exception {
		// The JVM-wide defaults are captured first so identity can be compared after the task has
		// run.
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		final Object[] box = new Object[1];
		RequestTask task = new RequestTask(activity, ServerConfig.smtcomUrl, null, (code, result) -> box[0] = result);
		task.setTrustAllCerts(true);
		task.execute();
		await(box);
		assertEquals("T", ((RequestResult) box[0]).getJsonData().getString("SERVICE_AVAILABLE"));
		// assertSame requires the very same objects, so the task must not install its trust-all
		// factory or verifier as process defaults.
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
	}
}
