/*
 * Posts transactions through TransactionRequester to AppServer and checks which form fields each
 * one carries, then checks that EngineUpdater reads an engine download with no Content-Length to
 * its end. The send helper starts a request and then alternately sleeps and idles the Robolectric
 * main looper. It does this because work posted to that looper runs only when the test idles it.
 * It polls AppServer.received for the path and fails after 30 seconds. The login code must carry
 * cmd and CODE_RESPONSE_TOKEN and other codes neither, while both carry withyou and a long
 * _COM_SMT_UNIQUEID_FDS.
 */
package com.cyritro.smart.wwms.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyritro.smart.common.net.RequestCallback;
import com.cyritro.smart.common.net.RequestResult;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.ui.BaseActivity;

import com.sun.net.httpserver.HttpServer;

import dorlato.codeguard.engine.EngineUpdater;
import dorlato.codeguard.engine.MainService;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.Call;

/** Which transactions wait for the CodeGuard agent's token before they are posted. */
@RunWith(RobolectricTestRunner.class)
public class CodeGuardTransactionTest {
	private BaseActivity activity;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		// Reset comes after start so calls recorded by an earlier test can't satisfy this test's
		// polling.
		AppServer.reset();
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/** Posts the transaction and runs the main looper until the server has it; returns the call and the time taken. */
	private Call send(String path, String tranCode, long[] millis) throws Exception {
		// Timing starts before the request is built, so the measured time covers any wait before
		// the post goes out.
		long start = System.currentTimeMillis();
		new TransactionRequester(activity).request(ServerConfig.baseUrl + path, tranCode, "u01",
				new JSONObject().put("a", "1"), false, false, new RequestCallback() {
					@Override
					public void onRequestComplete(String code, RequestResult result) {
					}
				});
		List<Call> calls;
		// Polls until the server has recorded the path; the request's own callback is empty
		// because the checks read what the server received.
		while ((calls = AppServer.received(path)).isEmpty()) {
			// Bounds the wait so a request that never goes out fails the test instead of hanging
			// it.
			assertTrue("not sent", System.currentTimeMillis() - start < 30000);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The caller's one-element array is a second return value; each call overwrites it, so a
		// check reads the time of the latest send.
		millis[0] = System.currentTimeMillis() - start;
		return calls.get(0);
	}

	@Test
	public void loginCarriesTheAgentToken_otherTransactionsGoOutAtOnceWithout() throws Exception {
		long[] millis = new long[1];
		Call login = send("/cgLogin.do", "BRLGN0008", millis);
		assertEquals("BRLGN0008", login.form.get("cmd"));
		assertEquals("BRLGN0008", login.form.get("withyou"));
		// No engine runs here: the agent's error token, built by the app's CodeGuardTask.
		JSONObject token = new JSONObject(login.form.get("CODE_RESPONSE_TOKEN"));
		assertEquals("CG_CONN_ENGINE01", token.getString("CODE_APP_INFO"));
		assertEquals("NETWORK NOT CONNECTED", token.getString("CODE_RESPONSE"));
		// The length check only proves a sizeable value was attached, not what it holds.
		assertTrue(login.form.get("_COM_SMT_UNIQUEID_FDS").length() > 100);

		Call other = send("/cgOther.do", "BRMNU0001", millis);
		// Under two seconds shows this code is posted without waiting for the agent's token.
		assertTrue(millis[0] < 2000);
		assertFalse(other.form.containsKey("cmd"));
		assertFalse(other.form.containsKey("CODE_RESPONSE_TOKEN"));
		assertEquals("BRMNU0001", other.form.get("withyou"));
		assertTrue(other.form.get("_COM_SMT_UNIQUEID_FDS").length() > 100);
	}

	/** An engine download answered in chunks (no Content-Length) is read to its end and kept. */
	@Test
	public void engineDownloadWithoutLength_isReadToItsEnd() throws Exception {
		byte[] engine = "engine sent in chunks".getBytes(StandardCharsets.UTF_8);
		// The version reply advertises the Base64 MD5 of exactly these bytes, so only a complete
		// read agrees with it.
		String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(engine));
		// Port 0 lets the system pick a free local port, read back below for the updater's URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A query containing CODEGUARD_CMD=101 is answered with the version JSON; every other
			// request gets the engine bytes.
			boolean version = exchange.getRequestURI().getQuery().contains("CODEGUARD_CMD=101");
			byte[] body = version ? ("{\"ENGINE_VERSION\":\"2.0\",\"ENGINE_MD\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8) : engine;
			// A length of 0 makes HttpServer send the body chunked with no Content-Length, while
			// the version reply gets its exact length.
			exchange.sendResponseHeaders(200, version ? body.length : 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			EngineUpdater updater = new EngineUpdater(Robolectric.setupService(MainService.class), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			updater.downloadEngine();
			// The updater is expected to end in state 3 once the download is complete.
			assertEquals(3, updater.getState());
			assertArrayEquals(engine, Files.readAllBytes(new File(activity.getFilesDir(), "libCodeGuard.so").toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
	}
}
