/*
 * Checks what the native shell does for its web pages, driving the home, menu and content
 * fragments through their WebViewClient and WebChromeClient callbacks and through the page action
 * JSON sent by act. Shared helpers from the base class open a content page, navigate, pop the next
 * started intent, read the last loaded URL, and read or click the current alert.
 * PostRecordingWebView records every loaded URL and the last POST, and most assertions read those
 * records. Singletons such as PageStack, SessionManager and AppConfig keep their state between
 * tests, so tests that depend on them clear or reset them.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.util.AutoLogoutManagerTest;
import com.cyritro.smart.wwms.common.util.PageStack;
import com.cyritro.smart.wwms.ui.contacts.ContactsData;
import com.cyritro.smart.wwms.ui.popup.NameInputDialog;
import com.cyritro.smart.wwms.ui.transkey.CustomTransKeyActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.V3Installer;
import stubs.server.DeviceApps;
import stubs.server.DeviceContacts;

/** What a page gets from the shell around it: dialogs, links, SMS codes, errors, history, the first request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTestBase.PostRecordingWebView.class)
public class WebPageTest extends WebTestBase {

	/** A JS alert or confirm waits for the user; the button resolves the page's JsResult. */
	@Test
	public void jsDialogsResolveThePage() {
		// One slot holds the last JsResult the receiver saw, so each check can tell which dialog
		// resolved.
		final JsResult[] confirmed = new JsResult[1];
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = result;
			}
		};
		WebChromeClient chrome = shadowOf(home.webView).getWebChromeClient();
		JsResult alerted = new JsResult(receiver);
		chrome.onJsAlert(home.webView, "", "저장했습니다", alerted);
		idle();
		assertEquals("저장했습니다", alert());
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button of an alert confirms that same JsResult.
		assertTrue(confirmed[0] == alerted && alerted.getResult());

		JsResult no = new JsResult(receiver);
		chrome.onJsConfirm(home.webView, "", "삭제할까요?", no);
		idle();
		click(DialogInterface.BUTTON_NEGATIVE);
		// The negative button of a confirm cancels it instead of confirming.
		assertTrue(shadowOf(no).wasCancelled());
		JsResult yes = new JsResult(receiver);
		chrome.onJsConfirm(home.webView, "", "삭제할까요?", yes);
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(confirmed[0] == yes && yes.getResult());
	}

	/** intent: opens the app it names through its URI; with no such app, its market page. */
	@Test
	public void intentUrls() {
		String url = "intent://open?key=k1#Intent;scheme=wibee;package=com.example.wibee;end";
		// On the first pass activities are not checked, so the named app counts as present: the
		// intent carries the scheme-rewritten URI and its query value as an extra.
		assertTrue(nav(home, url));
		Intent view = next();
		assertEquals("wibee://open?key=k1", view.getDataString());
		assertEquals("k1", view.getStringExtra("key"));
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

		// From here unresolvable activities count as absent. The only viewer installed is the
		// market one, so the link falls back to the market page for the package.
		shadowOf(ma.getApplication()).checkActivities(true);
		DeviceApps.installViewer("com.example.store", "market");
		assertTrue(nav(home, url));
		assertEquals("market://details?id=com.example.wibee", next().getDataString());
	}

	/** An intent: link with no data part starts what it names; with no such app, its market page. */
	@Test
	public void intentUrlWithoutData() {
		shadowOf(ma.getApplication()).checkActivities(true);
		DeviceApps.installViewer("com.example.store", "market");
		// Even with no data part, a missing package still leads to the market page for that
		// package.
		assertTrue(nav(home, "intent:#Intent;action=com.example.OPEN;package=com.example.wibee;end"));
		assertEquals("market://details?id=com.example.wibee", next().getDataString());
	}

	/** In a content page telwb: opens the dialer and tel: is left alone. */
	@Test
	public void phoneLinks() {
		CommonWebFragment c = content();
		nav(c, "telwb:0212345678");
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		nav(c, "tel:0212345678");
		// A plain tel: link starts nothing; only telwb: is turned into a dial intent with the tel:
		// scheme.
		assertNull(next());
	}

	/** Home shows only home pages: a link or page start elsewhere opens in the content area. The menu follows no links. */
	@Test
	public void homeHandsOtherPagesToTheContentArea() {
		nav(home, ServerConfig.baseUrl + "/x.do");
		// The link is not loaded in home; a new content fragment loads it, and js reads what that
		// fragment loaded.
		assertEquals(ServerConfig.baseUrl + "/x.do", js((BaseWebFragment) ma.getCurrentFragment()));
		ma.removeCurrentFragment();
		idle();
		// A page start in home is redirected the same way, so the previous content fragment is
		// removed first to see the new one.
		shadowOf(home.webView).getWebViewClient().onPageStarted(home.webView, ServerConfig.baseUrl + "/y.do", null);
		idle();
		assertEquals(ServerConfig.baseUrl + "/y.do", js((BaseWebFragment) ma.getCurrentFragment()));
		String before = js(menu);
		assertTrue(nav(menu, ServerConfig.baseUrl + "/z.do"));
		// The menu's loaded URL is unchanged, yet nav reports the link as handled.
		assertEquals(before, js(menu));
	}

	/** An SMS from the app's or NICE's sender hands its code to the page. */
	@Test
	public void smsCodeReachesThePage() {
		receiveSms("[샘플앱] 인증번호 [123456] 입력");
		assertEquals("javascript:jsNextSMS('123456');", js(home));
	}

	/** Without brackets the code is the first four digits, not those of a number after it. */
	@Test
	public void smsCodeWithoutBracketsIsTheFirstNumber() {
		receiveSms("[샘플앱] 인증번호 4821 문의 1588-1234");
		// In 4821 then 1588-1234 the first four-digit run wins, not a later number.
		assertEquals("javascript:jsNextSMS('4821');", js(home));
	}

	/** Delivers a UCS-2 SMS-DELIVER PDU carrying text. */
	private void receiveSms(String text) {
		// The body is the text in UTF-16 big-endian; the header ends with the body's length in
		// bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x51, (byte) 0x81, 0x40, 0, 0, (byte) body.length};
		byte[] pdu = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Delivered the way the platform broadcasts incoming SMS, with the 3gpp format, so the
		// app's receiver parses it as it would a real message.
		sms.putExtra("pdus", new Object[] {pdu});
		sms.putExtra("format", "3gpp");
		ma.sendBroadcast(sms);
		idle();
	}

	@Test
	public void homePageErrorEndsTheApp() {
		// An error on the home page's URL shows the error panel; confirming it finishes the whole
		// activity.
		shadowOf(home.webView).getWebViewClient().onReceivedError(home.webView, -2, "host", ServerConfig.wooriMbrUrl);
		View error = home.getView().findViewById(R.id.rl_error_page);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.findViewById(R.id.btn_confirm).performClick();
		assertTrue(ma.isFinishing());
	}

	@Test
	public void contentAndMenuPageErrors() {
		CommonWebFragment c = content();
		shadowOf(c.webView).getWebViewClient().onReceivedError(c.webView, -2, "host", ServerConfig.baseUrl + "/page.do");
		View error = c.getView().findViewById(R.id.rl_error_page);
		assertEquals(View.VISIBLE, error.getVisibility());
		// For a content page, confirming the error closes only that fragment, leaving no current
		// fragment.
		error.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertNull(ma.getCurrentFragment());

		shadowOf(menu.webView).getWebViewClient().onReceivedError(menu.webView, -2, "host", ServerConfig.appMenuUrl);
		idle();
		// The menu shows an alert instead of an error panel.
		assertEquals(str(R.string.alert_web_error_msg), alert());
	}

	/** The first request of a content page carries the device fingerprint after any data it was given. */
	@Test
	public void firstLoadPostsTheDeviceFingerprint() {
		content();
		assertEquals(ServerConfig.baseUrl + "/page.do", PostRecordingWebView.postedUrl);
		// With no data given, the fingerprint parameter starts the body.
		assertTrue(new String(PostRecordingWebView.postedData).startsWith("_COM_SMT_UNIQUEID_FDS="));
		ma.removeCurrentFragment();
		idle();
		ma.openWebPageWithPost(ServerConfig.baseUrl + "/form.do", "a=1".getBytes());
		idle();
		// Given data keeps its place and the fingerprint follows after an ampersand.
		assertTrue(new String(PostRecordingWebView.postedData).startsWith("a=1&_COM_SMT_UNIQUEID_FDS="));
	}

	/** ACT1022 keeps the pages visited (one entry per path), ACT1034 their form data; ACT1023 and back walk them. */
	@Test
	public void pageHistory() throws Exception {
		PageStack.getInstance().clear();
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT1022',ACTION_URL:'/a.do',ACTION_PARAM:{}}");
		act(c, "{ACTION_CODE:'ACT1022',ACTION_URL:'/b.do',ACTION_PARAM:{}}");
		act(c, "{ACTION_CODE:'ACT1022',ACTION_URL:'/b.do?x=1',ACTION_PARAM:{}}");
		// Three pushes leave two entries: /b.do?x=1 shares its path with /b.do and replaces it.
		assertEquals(2, PageStack.getInstance().size());
		// The form data is kept on the top entry, so the back step posts it.
		act(c, "{ACTION_CODE:'ACT1034',ACTION_PARAM:{REQ_PARAM:'{\"q\":\"1\"}'}}");

		act(c, "{ACTION_CODE:'ACT1023'}");
		// Going back reposts the top entry, with its query, and the kept form data as the body.
		assertEquals(ServerConfig.baseUrl + "/b.do?x=1", PostRecordingWebView.postedUrl);
		assertEquals("q=1", new String(PostRecordingWebView.postedData));
		// Each back call steps down the stack: this one loads /a.do and reports true.
		assertTrue(c.isBackEnabled());
		assertEquals(ServerConfig.baseUrl + "/a.do", js(c));
		// With the stack now exhausted, this back call closes the content fragment.
		c.isBackEnabled();
		idle();
		assertNull(ma.getCurrentFragment());
	}

	/** Kept form data goes back URL-encoded: a value with & = + % or a space arrives whole. */
	@Test
	public void keptFormDataIsPostedEncoded() throws Exception {
		PageStack.getInstance().clear();
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT1022',ACTION_URL:'/b.do',ACTION_PARAM:{}}");
		act(c, "{ACTION_CODE:'ACT1034',ACTION_PARAM:{REQ_PARAM:'{\"q\":\"a&b=c+d 5%\"}'}}");
		act(c, "{ACTION_CODE:'ACT1023'}");
		// Each special character is percent-encoded and the space becomes a plus: & to %26, = to
		// %3D, + to %2B, % to %25.
		assertEquals("q=a%26b%3Dc%2Bd+5%25", new String(PostRecordingWebView.postedData));
	}

	/** A page start or ACT1035 while logged in restarts the screen's idle timer: no warning on the old schedule. */
	@Test
	public void pageStartRefreshesTheSession() throws Exception {
		SessionManager.getInstance().setLoggedIn(true);
		CommonWebFragment c = content();
		// The recorded broadcasts are read after each step, so any auto-logout warning sent during
		// either step fails it.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int step = 0; step < 2; step++) {
			// A fresh short timer per step; the 400 ms sleep lies between the two values it is
			// given, so the check fails unless the page start or ACT1035 restarted it.
			ma.idleTimer = AutoLogoutManagerTest.startShortTimer(ma, 300, 600);
			if (step == 0) {
				shadowOf(home.webView).getWebViewClient().onPageStarted(home.webView, ServerConfig.wooriMbrUrl, null);
			} else {
				act(c, "{ACTION_CODE:'ACT1035'}");
			}
			idle();
			Thread.sleep(400);
			idle();
			for (Intent i : sent) {
				assertFalse(step + "", "action_auto_logout_info".equals(i.getAction()));
			}
		}
		// Cancelled so the timer does not fire into later tests.
		ma.idleTimer.cancelTimer();
	}

	/** The bar shows the page title (the SMS check page its own); share without text or type says so; a clear broadcast blanks the page. */
	@Test
	public void titleShareNoticesAndClear() throws Exception {
		CommonWebFragment c = content();
		TextView title = (TextView) c.topNavigationBar.findViewById(R.id.iv_menu_web_title);
		c.webView.loadUrl("https://nice.example/checkplus.cb");
		shadowOf(c.webView).getWebChromeClient().onReceivedTitle(c.webView, "CheckPlus");
		// On the SMS check page the bar shows the app's own title string, whatever title the page
		// reports.
		assertEquals(str(R.string.smstitle), title.getText().toString());
		c.webView.loadUrl(ServerConfig.baseUrl + "/notice.do");
		shadowOf(c.webView).getWebChromeClient().onReceivedTitle(c.webView, "공지사항");
		assertEquals("공지사항", title.getText().toString());

		act(c, "{ACTION_CODE:'ACT1018',ACTION_PARAM:{SNS_TYPE:'M'}}");
		// Toasts are posted, so the looper is advanced before reading the latest one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A share with a type but no message reports the empty message; the next one with a
		// message but no type reports the missing type.
		assertEquals(str(R.string.toast_message_sns_message_empty), ShadowToast.getTextOfLatestToast());
		act(c, "{ACTION_CODE:'ACT1018',ACTION_PARAM:{MESSAGE:'hi'}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(str(R.string.toast_message_sns_type_empty), ShadowToast.getTextOfLatestToast());

		ma.sendBroadcast(new Intent("action_web_contents_clear"));
		idle();
		// The clear broadcast leaves the page on about:blank.
		assertEquals("about:blank", js(c));
	}

	/** When the antivirus app is required, a content page does not load without it: the app ends; with it refusing, the user goes home. */
	@Test
	public void antivirusGate() throws Exception {
		CommonWebFragment c = content();
		// Marks the antivirus app as required on the shared AppConfig; the finally block resets it
		// so later tests are not gated.
		AppConfig.getInstance().installedFlag = "T";
		try {
			shadowOf(c.webView).getWebViewClient().onPageStarted(c.webView, ServerConfig.baseUrl + "/next.do", null);
			idle();
			assertEquals(str(R.string.alert_v3_not_installed_msg), alert());
			click(DialogInterface.BUTTON_POSITIVE);
			// Not installed: the alert's button finishes the activity.
			assertTrue(ma.isFinishing());

			// A new main activity is needed after the previous one finished.
			startMain();
			V3Installer.install(ma.getApplication());
			c = content();
			act(c, "{ACTION_CODE:'ACT1022',ACTION_URL:'/a.do',ACTION_PARAM:{}}");
			shadowOf(c.webView).getWebViewClient().onPageStarted(c.webView, ServerConfig.baseUrl + "/next.do", null);
			idle();
			// Installed but not running: a different alert, whose button closes the content page
			// rather than the app.
			assertEquals(str(R.string.alert_v3_not_running), alert());
			click(DialogInterface.BUTTON_POSITIVE);
			assertNull(ma.getCurrentFragment());
		} finally {
			AppConfig.getInstance().installedFlag = null;
		}
	}

	/** iwebkey:/iwebkeypin: open the secure keypad; its encrypted input goes back to the page's callback. */
	@Test
	public void secureKeypadInput() throws Exception {
		CommonWebFragment c = content();
		String req = "{TITLE:'비밀번호',CALLBACK_FUNC:'onKey',KEYPADS:[{SEQ_NO:1,SECU_TYPE:'C',LABEL_NAME:'PIN',MAX_LENGTH:52,DISPLAY_INPUT_SIZE:'Y'}]}";
		nav(c, "iwebkeypin:" + URLEncoder.encode(req, "UTF-8"));
		Intent keypad = next();
		assertEquals(CustomTransKeyActivity.class.getName(), keypad.getComponent().getClassName());
		// Only iwebkeypin sets the list type to 32; iwebkey leaves the extra absent, so the
		// default of -1 comes back.
		assertEquals(32, keypad.getIntExtra("extra_cert_list_type", 0));
		assertEquals(16, keypad.getByteArrayExtra("extra_transkey_secure_key").length);
		TransKeyParam p = (TransKeyParam) keypad.getParcelableArrayListExtra("extra_transkey_param_array").get(0);
		assertEquals(1, p.passwordMode);
		// The requested MAX_LENGTH of 52 arrives as 56, not passed through unchanged.
		assertEquals(56, p.maxLength);
		assertTrue(p.showLengthLabel);
		nav(c, "iwebkey:" + URLEncoder.encode(req, "UTF-8"));
		assertEquals(-1, next().getIntExtra("extra_cert_list_type", -1));

		TransKeyResult r = new TransKeyResult();
		r.seqNo = 1;
		r.error = 1;
		r.cipherData = "CIPHER";
		r.dataLength = 6;
		ArrayList<TransKeyResult> results = new ArrayList<TransKeyResult>();
		results.add(r);
		// The result echoes the request JSON from the keypad intent, as the keypad itself would,
		// alongside the per-field results.
		Intent data = new Intent().putExtra("extra_transkey_request_json", keypad.getStringExtra("extra_transkey_request_json"))
				.putParcelableArrayListExtra("extra_transkey_result_array", results);
		shadowOf(ma).receiveResult(keypad, Activity.RESULT_OK, data);
		idle();
		// The callback is read from the second-to-last load, since another URL is loaded after it.
		String cb = PostRecordingWebView.LOADED.get(PostRecordingWebView.LOADED.size() - 2);
		assertTrue(cb, cb.startsWith("javascript:onKey('{") && cb.contains("\"ERROR_CODE\":\"0000\"")
				&& cb.contains("\"ENC_DATA\":\"CIPHER\"") && cb.contains("\"INPUT_LENGTH\":\"6\""));
	}

	/** The picked contact goes back to the page's callback: a list from the app's picker, "phone|name" from the system's (the name asked first unless popUpYN is Y). */
	@Test
	public void pickedContactsReachThePage() throws Exception {
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT1047',ACTION_CALLBACK_FUNC:'picked',ACTION_PARAM:{}}");
		ArrayList<ContactsData> list = new ArrayList<ContactsData>();
		list.add(new ContactsData("홍길동", "010-1234-5678", 0));
		shadowOf(ma).receiveResult(next(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_contacts", list));
		idle();
		// The app's own picker returns a list, which reaches the page as a JSON array of name and
		// phone.
		assertTrue(PostRecordingWebView.LOADED.contains("javascript:picked('[{\"name\":\"홍길동\",\"phone\":\"010-1234-5678\"}]');"));

		DeviceContacts.install();
		// Each pair is popUpYN and the data row picked from the stub contacts: two picks skip the
		// name prompt, the last opens it.
		for (String[] pick : new String[][] {{"Y", "3"}, {"Y", "5"}, {"N", "5"}}) {
			act(c, "{ACTION_CODE:'ACT1040',ACTION_CALLBACK_FUNC:'picked',ACTION_PARAM:{popUpYN:'" + pick[0] + "'}}");
			shadowOf(ma).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/" + pick[1])));
			idle();
		}
		assertTrue(PostRecordingWebView.LOADED.contains("javascript:picked('01012345678|김철수');"));
		assertTrue(PostRecordingWebView.LOADED.contains("javascript:picked('01022223333|최영희');"));
		NameInputDialog ask = (NameInputDialog) ma.getSupportFragmentManager().findFragmentByTag("NameInputDialog");
		EditText name = (EditText) ask.getView().findViewById(R.id.et_input_name);
		// The prompt starts filled with the contact's stored name.
		assertEquals("최영희", name.getText().toString());
		name.setText("영희 씨");
		ask.getView().findViewById(R.id.btn_towconfirm).performClick();
		idle();
		// The edited name reaches the page with its space removed, after the phone and a bar.
		assertEquals("javascript:picked('01022223333|영희씨');", js(c));
	}

}
