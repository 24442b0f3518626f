/*
 * Table-driven tests of the web actions that pages inside MainActivity send. They run against
 * three fragments from WebTestBase: home, a content page from content(), and the category menu.
 * Each action is a JSON-like string passed to act. The result is read as the next started intent
 * through desc, as the last javascript URL through js, or from ConfigPrefs, SessionManager and
 * recorded broadcasts. Rows carry the fragment letter and the action, so a failed assertion names
 * both. Some tests load init data from AppServer's checkDeviceInfo.json or install launchers with
 * DeviceApps to choose which branch runs.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.util.StringCipher;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.AdServiceRecorder;
import stubs.server.AppServer;
import stubs.server.Call;
import stubs.server.DeviceApps;

/** Each row: fragment (H home, C content page, M category menu), the action the page sends, what the user or page gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTestBase.PostRecordingWebView.class)
public class WebActionTest extends WebTestBase {

	/**
	 * Any letter other than H or M maps to the content fragment that is passed in.
	 */
	BaseWebFragment frag(String which, CommonWebFragment c) {
		return "H".equals(which) ? home : "M".equals(which) ? menu : c;
	}

	/**
	 * Builds a short text form of an intent: the action (or "null"), then the data URI, the simple
	 * class name of the component, and the login callback extra. For example, a login intent with
	 * callback cb gives "null PINLogin cb=cb", and a null intent gives "none".
	 */
	static String desc(Intent i) {
		if (i == null) {
			return "none";
		}
		StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getData() != null) {
			sb.append(' ').append(i.getData());
		}
		if (i.getComponent() != null) {
			// The regex removes everything up to the last dot, which leaves the simple class name.
			sb.append(' ').append(i.getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		if (i.hasExtra("extra_login_callback")) {
			sb.append(" cb=").append(i.getStringExtra("extra_login_callback"));
		}
		return sb.toString();
	}

	@Test
	public void actionsThatOpenAnotherScreen() throws Exception {
		String base = ServerConfig.baseUrl;
		// ACT1025 dials from home but calls directly from a content page unless IS_JUST_CALL is N.
		// ACT1006 adds the callback extra only when ACTION_PARAM is present.
		String[][] rows = {
			{"H", "{ACTION_CODE:'ACT1016',ACTION_URL:'https://www.example.org/n'}", "android.intent.action.VIEW https://www.example.org/n"},
			{"C", "{ACTION_CODE:'ACT1016',ACTION_URL:'https://www.example.org/n'}", "android.intent.action.VIEW https://www.example.org/n"},
			{"M", "{ACTION_CODE:'ACT1016',ACTION_URL:'https://www.example.org/n'}", "android.intent.action.VIEW https://www.example.org/n"},
			{"H", "{ACTION_CODE:'ACT1009',ACTION_URL:'/ev.do',ACTION_PARAM:{IS_OS_BROWSER:'T'}}", "android.intent.action.VIEW " + base + "/ev.do"},
			{"C", "{ACTION_CODE:'ACT1009',ACTION_URL:'/ev.do',ACTION_PARAM:{IS_OS_BROWSER:'T'}}", "android.intent.action.VIEW " + base + "/ev.do"},
			{"M", "{ACTION_CODE:'ACT1009',ACTION_URL:'/ev.do',ACTION_PARAM:{IS_OS_BROWSER:'T'}}", "android.intent.action.VIEW " + base + "/ev.do"},
			{"H", "{ACTION_CODE:'ACT1025',ACTION_PARAM:{TEL:'15885000'}}", "android.intent.action.DIAL tel:15885000"},
			{"C", "{ACTION_CODE:'ACT1025',ACTION_PARAM:{TEL:'15885000'}}", "android.intent.action.CALL tel:15885000"},
			{"C", "{ACTION_CODE:'ACT1025',ACTION_PARAM:{TEL:'15885000',IS_JUST_CALL:'N'}}", "android.intent.action.DIAL tel:15885000"},
			{"H", "{ACTION_CODE:'ACT1006',ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin"},
			{"C", "{ACTION_CODE:'ACT1006',ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin"},
			{"M", "{ACTION_CODE:'ACT1006',ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin"},
			{"H", "{ACTION_CODE:'ACT1006',ACTION_PARAM:{A:'1'},ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin cb=cb"},
			{"C", "{ACTION_CODE:'ACT1006',ACTION_PARAM:{A:'1'},ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin cb=cb"},
			{"M", "{ACTION_CODE:'ACT1006',ACTION_PARAM:{A:'1'},ACTION_CALLBACK_FUNC:'cb'}", "null PINLogin cb=cb"},
			{"C", "{ACTION_CODE:'ACT1007',ACTION_PARAM:{A:'1'},ACTION_CALLBACK_FUNC:'cb'}", "null PINConfirm cb=cb"},
			{"M", "{ACTION_CODE:'ACT1007',ACTION_PARAM:{A:'1'},ACTION_CALLBACK_FUNC:'cb'}", "null PINConfirm cb=cb"},
			{"C", "{ACTION_CODE:'ACT1008',ACTION_PARAM:{A:'1'}}", "null PINSetting"},
			{"M", "{ACTION_CODE:'ACT1008',ACTION_PARAM:{A:'1'}}", "null PINSetting"},
			{"C", "{ACTION_CODE:'ACT2007',ACTION_URL:'/pop.do'}", "null PopupWebActivity"},
			{"H", "{ACTION_CODE:'ACT1024',ACTION_PARAM:{SCHEME:'com.example.none',MARKET_URL:'market://details?id=com.example.none'}}", "android.intent.action.VIEW market://details?id=com.example.none"},
			{"C", "{ACTION_CODE:'ACT1024',ACTION_PARAM:{SCHEME:'com.example.none',MARKET_URL:'market://details?id=com.example.none'}}", "android.intent.action.VIEW market://details?id=com.example.none"},
			{"M", "{ACTION_CODE:'ACT1024',ACTION_PARAM:{SCHEME:'com.example.none',MARKET_URL:'market://details?id=com.example.none'}}", "android.intent.action.VIEW market://details?id=com.example.none"},
			{"C", "{ACTION_CODE:'ACT2015',ACTION_URL:'/x.do',ACTION_PARAM:{APP_ID:'X',SCHEME:'com.example.none',MARKET_URL:'market://details?id=com.example.none'}}", "android.intent.action.VIEW market://details?id=com.example.none"},
			{"C", "{ACTION_CODE:'ACT2017',ACTION_PARAM:{ACTION_INFO:{prodUrl:'https://www.example.org/p',testUrl:'https://www.example.org/t'}}}", "android.intent.action.VIEW https://www.example.org/p"},
			{"M", "{ACTION_CODE:'ACT2017',ACTION_PARAM:{ACTION_INFO:{prodUrl:'https://www.example.org/p',testUrl:'https://www.example.org/t'}}}", "android.intent.action.VIEW https://www.example.org/p"},
			{"C", "{ACTION_CODE:'ACT1018',ACTION_PARAM:{SNS_TYPE:'M',MESSAGE:'hi',WEB_BUTTON:'go',SMS_PHONE_NUMBER:'01012345678'}}", "android.intent.action.SENDTO smsto:01012345678"},
			{"C", "{ACTION_CODE:'ACT1040',ACTION_CALLBACK_FUNC:'cb',ACTION_PARAM:{}}", "android.intent.action.PICK content://com.android.contacts/data/phones"},
			{"C", "{ACTION_CODE:'ACT1047',ACTION_CALLBACK_FUNC:'cb',ACTION_PARAM:{}}", "null ContactsPick"},
		};
		CommonWebFragment c = content();
		for (String[] row : rows) {
			act(frag(row[0], c), row[1]);
			// next() removes one intent per row, so each row must start exactly one activity;
			// otherwise the next row would read a leftover intent.
			assertEquals(row[0] + " " + row[1], row[2], desc(next()));
		}
	}

	@Test
	public void actionsThatAnswerThePage() throws Exception {
		// The Android id, a Google account, the init data and an MWIB launcher are set up first
		// because several answers read them.
		Settings.Secure.putString(ma.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(AccountManager.get(ma)).addAccount(new Account("member@gmail.com", "com.google"));
		AppConfig.fromJson(new JSONObject(AppServer.data("checkDeviceInfo.json")));
		DeviceApps.installLauncher("com.cyritro.smart.mwib");
		// ACT1014 reports each app in the init data: SAMPLE is F and MWIB is T, since only the
		// MWIB launcher is installed. DVI1013 writes key k1 and DVI1014 reads it back, and each
		// fragment's read sees its own latest write.
		String[][] rows = {
			{"H", "{ACTION_CODE:'ACT1014',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('{\"SAMPLE\":\"F\",\"MWIB\":\"T\"}');"},
			{"C", "{ACTION_CODE:'ACT1014',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('{\"SAMPLE\":\"F\",\"MWIB\":\"T\"}');"},
			{"C", "{ACTION_CODE:'ACT1037',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb();"},
			{"H", "{ACTION_CODE:'DVI1000',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('a1b2c3d4');"},
			{"C", "{ACTION_CODE:'DVI1000',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('a1b2c3d4');"},
			{"H", "{ACTION_CODE:'DVI1013',ACTION_PARAM:{KEY:'k1',VALUE:'v1'}}", "prefs v1"},
			{"H", "{ACTION_CODE:'DVI1014',ACTION_PARAM:{KEY:'k1'},ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb(\"v1\");"},
			{"C", "{ACTION_CODE:'DVI1013',ACTION_PARAM:{KEY:'k1',VALUE:'v2'}}", "prefs v2"},
			{"C", "{ACTION_CODE:'DVI1014',ACTION_PARAM:{KEY:'k1'},ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb(\"v2\");"},
			{"M", "{ACTION_CODE:'DVI1013',ACTION_PARAM:{KEY:'k1',VALUE:'v3'}}", "prefs v3"},
			{"M", "{ACTION_CODE:'DVI1014',ACTION_PARAM:{KEY:'k1'},ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb(\"v3\");"},
			{"C", "{ACTION_CODE:'DVI2000',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb(\"{\\\"GMAIL_ACCOUNT\\\":\\\"member@gmail.com\\\",\\\"PIN_YN\\\":\\\"N\\\",\\\"CERT_YN\\\":\\\"N\\\",\\\"AND_HP\\\":\\\"\\\"}\");"},
			{"C", "{ACTION_CODE:'DVI2001',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('{\"IS_INSTALLED\":\"N\"}');"},
			{"C", "{ACTION_CODE:'ACT2014',ACTION_CALLBACK_FUNC:'cb'}", "javascript:cb('member@gmail.com');"},
		};
		CommonWebFragment c = content();
		for (String[] row : rows) {
			BaseWebFragment f = frag(row[0], c);
			act(f, row[1]);
			// Rows whose expected value starts with "prefs" are checked against the stored config
			// value rather than the javascript.
			String got = row[2].startsWith("prefs") ? "prefs " + ConfigPrefs.getConfigValue(ma, "k1") : js(f);
			assertEquals(row[0] + " " + row[1], row[2], got);
		}
	}

	/** The page hands a key; the app answers with values only that key opens (the device or account, then the CIID it was started with). */
	@Test
	public void encryptedAnswers() throws Exception {
		shadowOf(AccountManager.get(ma)).addAccount(new Account("member@gmail.com", "com.google"));
		StringCipher cipher = StringCipher.getInstance();
		CommonWebFragment c = content();

		// DVI1001 answers with values encrypted under the entry key. From home, the first argument
		// decrypts to device data that contains osType ADR; from a content page, it decrypts to
		// the Google account.
		act(home, "{ACTION_CODE:'DVI1001',ACTION_PARAM:{entry:'k-home'},ACTION_CALLBACK_FUNC:'cb'}");
		cipher.setKey("k-home");
		assertTrue(cipher.decrypt(args(js(home))[0]).contains("\"osType\":\"ADR\""));
		act(c, "{ACTION_CODE:'DVI1001',ACTION_PARAM:{entry:'k-web'},ACTION_CALLBACK_FUNC:'cb'}");
		cipher.setKey("k-web");
		assertEquals("member@gmail.com", cipher.decrypt(args(js(c))[0]));

		// Once the activity's intent carries a CIID, the second argument decrypts to that CIID
		// from either fragment.
		ma.setIntent(new Intent().putExtra("CIID", "ci-1"));
		for (BaseWebFragment f : new BaseWebFragment[] {home, c}) {
			act(f, "{ACTION_CODE:'DVI1001',ACTION_PARAM:{entry:'k'},ACTION_CALLBACK_FUNC:'cb'}");
			cipher.setKey("k");
			assertEquals("ci-1", cipher.decrypt(args(js(f))[1]));
		}

		ConfigPrefs.setKeyAuth(ma, "auth-1");
		// ACT2018 returns the stored auth key encrypted under the key below, then clears the
		// stored value to an empty string.
		act(c, "{ACTION_CODE:'ACT2018',ACTION_CALLBACK_FUNC:'cb'}");
		cipher.setKey("SCRIPT_CIPHER_KEY_PLACEHOLDER");
		assertEquals("auth-1", cipher.decrypt(args(js(c))[0]));
		assertEquals("", ConfigPrefs.getKeyAuth(ma));

		// ACT2011 names its key in encKey. Each of the six fields is decrypted and returned as the
		// pair of cipher text and plain text, which gives six pairs in call order.
		cipher.setKey("pay");
		String p = cipher.encrypt("1000");
		act(c, "{ACTION_CODE:'ACT2011',ACTION_CALLBACK_FUNC:'cb',ACTION_PARAM:{encKey:'pay',type:'" + p + "',point:'" + p
				+ "',acctNo:'" + p + "',adsName:'" + p + "',adsPhone:'" + p + "',myWibeeMoney:'" + p + "'}}");
		String pair = "'" + p + "','1000'";
		assertEquals("javascript:cb(" + pair + "," + pair + "," + pair + "," + pair + "," + pair + "," + pair + ");", js(c));
	}

	/** The arguments of javascript:cb('a','b'); */
	static String[] args(String js) {
		// Takes the text between the first "('" and the last "')" and splits it on "','". For
		// example, "javascript:cb('x','y');" gives [x, y].
		return js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")).split("','");
	}

	@Test
	public void actionsThatKeepSettings() throws Exception {
		CommonWebFragment c = content();
		// ACT2009 stores the last login time and the name and queues message 300. The test removes
		// that message so the next check must see a new one.
		act(home, "{ACTION_CODE:'ACT2009',ACTION_PARAM:{LAST_LOGIN_TIME:'20261215090000',USER_NAME:'홍길동'}}");
		assertEquals("20261215090000", ConfigPrefs.getKeyResentTime(ma));
		assertEquals("홍길동", ConfigPrefs.getMemberName(ma));
		assertTrue(ma.messageHandler.hasMessages(300));
		ma.messageHandler.removeMessages(300);
		act(c, "{ACTION_CODE:'ACT2009',ACTION_PARAM:{LAST_LOGIN_TIME:'20261216090000',USER_NAME:'김철수'}}");
		assertEquals("김철수", ConfigPrefs.getMemberName(ma));
		assertTrue(ma.messageHandler.hasMessages(300));

		// ACT2002 stores autoLogin as a config value, push as the agreement, and sound N as sound
		// turned off.
		act(c, "{ACTION_CODE:'ACT2002',ACTION_PARAM:{autoLogin:'Y',push:'Y',sound:'N'}}");
		assertEquals("Y", ConfigPrefs.getConfigValue(ma, "autoLogin"));
		assertEquals("Y", ConfigPrefs.getPushKeyAgree(ma));
		assertFalse(ConfigPrefs.isPushSoundEnabled(ma));

		ConfigPrefs.setBadgeCount(ma, 7);
		// ACT2003 sets the badge to zero and broadcasts BADGE_COUNT_UPDATE with a count of 0.
		act(c, "{ACTION_CODE:'ACT2003'}");
		assertEquals(0, ConfigPrefs.getBadgeCount(ma));
		Intent badge = shadowOf(ma.getApplication()).getBroadcastIntents().get(shadowOf(ma.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(0, badge.getIntExtra("badge_count", -1));

		act(c, "{ACTION_CODE:'ACT2005',ACTION_PARAM:{JOIN_YN:'Y'}}");
		assertEquals("Y", ConfigPrefs.getConfigValue(ma, "joinYn"));
		act(c, "{ACTION_CODE:'ACT2012',ACTION_PARAM:{FIRST_YN:'N'}}");
		assertEquals("N", ConfigPrefs.getKeyFirstYn(ma));
		act(c, "{ACTION_CODE:'ACT2000',ACTION_PARAM:{PIN_RGS_DTIME:'20261201'}}");
		assertEquals("20261201", ConfigPrefs.getKeyPinNumberDate(ma));

		ConfigPrefs.setHasShownAppGuide(ma, true);
		// ACT2006 sets joinYn to N and the agreement to 9, and clears the app-guide flag.
		act(c, "{ACTION_CODE:'ACT2006'}");
		assertEquals("N", ConfigPrefs.getConfigValue(ma, "joinYn"));
		assertEquals("9", ConfigPrefs.getPushKeyAgree(ma));
		assertFalse(ConfigPrefs.isHasShownAppGuide(ma));
	}

	@Test
	public void actionsOnTheSession() throws Exception {
		CommonWebFragment c = content();
		// ACT1036 with LOGIN_STATUS Y logs the session in and then calls _onAppStatus(0) on the
		// page.
		act(c, "{ACTION_CODE:'ACT1036',ACTION_PARAM:{LOGIN_STATUS:'Y'}}");
		assertTrue(SessionManager.getInstance().isLoggedIn());
		assertEquals("javascript:_onAppStatus(0);", js(c));
		act(home, "{ACTION_CODE:'ACT1020'}");
		assertFalse(SessionManager.getInstance().isLoggedIn());

		SessionManager.getInstance().setLoggedIn(true);
		act(c, "{ACTION_CODE:'ACT1020'}");
		assertFalse(SessionManager.getInstance().isLoggedIn());

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (String which : new String[] {"H", "C", "M"}) {
			SessionManager.getInstance().setLoggedIn(true);
			// before holds the list size before the action, so get(before) is the first broadcast
			// the action sent.
			int before = sent.size();
			act(frag(which, c), "{ACTION_CODE:'ACT1035'}");
			assertEquals(which, "action_session_time_updated", sent.get(before).getAction());
		}
		for (String which : new String[] {"C", "H", "M"}) {
			SessionManager.getInstance().setLoggedIn(true);
			// ACT1002 ends the session from any of the three fragments.
			act(frag(which, c), "{ACTION_CODE:'ACT1002'}");
			assertFalse(which, SessionManager.getInstance().isLoggedIn());
		}
	}

	@Test
	public void actionsOnTheShell() throws Exception {
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT1011',ACTION_PARAM:{IS_SHOW:'Y'}}");
		assertTrue(ma.isLoadingShown());
		act(c, "{ACTION_CODE:'ACT1011',ACTION_PARAM:{IS_SHOW:'N'}}");
		assertFalse(ma.isLoadingShown());
		act(home, "{ACTION_CODE:'ACT1011',ACTION_PARAM:{IS_SHOW:'Y'}}");
		assertTrue(ma.isLoadingShown());
		act(home, "{ACTION_CODE:'ACT1011',ACTION_PARAM:{IS_SHOW:'N'}}");
		assertFalse(ma.isLoadingShown());

		// ACT2010 hides the content page's top bar.
		act(c, "{ACTION_CODE:'ACT2010'}");
		assertEquals(View.GONE, c.topNavigationBar.getVisibility());

		for (String which : new String[] {"H", "C", "M"}) {
			ma.slidingLayout.openMenu();
			// ACT1013 closes the sliding menu from any fragment.
			act(frag(which, c), "{ACTION_CODE:'ACT1013'}");
			assertFalse(which, ma.slidingLayout.isMenuOpened());
		}

		// ACT1004 leaves the content area empty and loads the member main URL in home. content()
		// is called again so the next check starts with a page open; ACT2004 behaves the same way.
		act(c, "{ACTION_CODE:'ACT1004'}");
		assertEquals(null, ma.getCurrentFragment());
		assertEquals(ServerConfig.wooriMbrUrl, js(home));
		content();
		act(home, "{ACTION_CODE:'ACT1004'}");
		assertEquals(null, ma.getCurrentFragment());
		act(content(), "{ACTION_CODE:'ACT2004',ACTION_PARAM:{memberId:'m1'}}");
		assertEquals(null, ma.getCurrentFragment());
		content();
		act(menu, "{ACTION_CODE:'ACT1004'}");
		assertEquals(null, ma.getCurrentFragment());
	}

	/** ACT1009 to a page of this app and ACT2001 open it in the content area. */
	@Test
	public void actionsThatOpenAPageOfThisApp() throws Exception {
		// ACT1009 with a local path and no APP_ID opens the page in a content fragment, and later
		// calls from content or the menu reuse that fragment. ACT2001 also adds soundYn from the
		// sound setting.
		act(home, "{ACTION_CODE:'ACT1009',ACTION_URL:'/a.do',ACTION_PARAM:{}}");
		assertEquals(ServerConfig.baseUrl + "/a.do", js((BaseWebFragment) ma.getCurrentFragment()));
		CommonWebFragment c = (CommonWebFragment) ma.getCurrentFragment();
		act(c, "{ACTION_CODE:'ACT1009',ACTION_URL:'/b.do',ACTION_PARAM:{}}");
		assertEquals(ServerConfig.baseUrl + "/b.do", js(c));
		act(menu, "{ACTION_CODE:'ACT1009',ACTION_URL:'/c.do',ACTION_PARAM:{}}");
		assertEquals(ServerConfig.baseUrl + "/c.do", js(c));
		ConfigPrefs.setPushSoundEnabled(ma, true);
		act(menu, "{ACTION_CODE:'ACT2001',ACTION_URL:'/set.do',ACTION_PARAM:{}}");
		assertEquals(ServerConfig.baseUrl + "/set.do?soundYn=Y", js(c));
	}

	@Test
	public void exitAction() throws Exception {
		// ACT9999 finishes MainActivity from a content page, and the next test shows the same from
		// home.
		act(content(), "{ACTION_CODE:'ACT9999'}");
		assertTrue(ma.isFinishing());
	}

	@Test
	public void homeExitAction() throws Exception {
		act(home, "{ACTION_CODE:'ACT9999'}");
		assertTrue(ma.isFinishing());
	}

	/** ACT1010 registers a callback that the next back press runs instead of going back. */
	@Test
	public void backCallback() throws Exception {
		act(home, "{ACTION_CODE:'ACT1010',ACTION_PARAM:{IS_OPEN:'Y'},ACTION_CALLBACK_FUNC:'onBack'}");
		assertTrue(home.isBackEnabled());
		assertEquals("javascript:onBack();", js(home));
		act(home, "{ACTION_CODE:'ACT1010',ACTION_PARAM:{IS_OPEN:'N'}}");
		assertFalse(home.isBackEnabled());

		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT1010',ACTION_PARAM:{IS_OPEN:'Y'},ACTION_CALLBACK_FUNC:'onBack'}");
		c.isBackEnabled();
		assertEquals("javascript:onBack();", js(c));
	}

	/** ACT1027 from home or a content page has the category menu page show the given page. */
	@Test
	public void categoryMenuOpen() throws Exception {
		// The menu must already be on its own URL, which loaded sets. After that, ACT1027 calls
		// showBasePage on the menu with the page id.
		loaded(menu, ServerConfig.appMenuUrl);
		act(home, "{ACTION_CODE:'ACT1027',ACTION_PARAM:{PAGE_ID:'P10'}}");
		assertEquals("javascript:showBasePage(\"P10\");", js(menu));
		act(content(), "{ACTION_CODE:'ACT1027',ACTION_PARAM:{PAGE_ID:'P20'}}");
		assertEquals("javascript:showBasePage(\"P20\");", js(menu));
	}

	/** An app link: an installed app is opened at the link; otherwise the user is asked, then sent to the market. */
	@Test
	public void appLink() throws Exception {
		// Both %s and %1$s take the first argument, so SCHEME and the market id name the same
		// package.
		String ask = "{ACTION_CODE:'ACT1024',ACTION_PARAM:{SCHEME:'%s',MARKET_URL:'market://details?id=%1$s',APP_LINK_URL:'other://open?p=1',MESSAGE:'설치할까요?'}}";
		CommonWebFragment c = content();
		for (BaseWebFragment f : new BaseWebFragment[] {home, c, menu}) {
			act(f, String.format(ask, "com.example.none"));
			assertEquals("설치할까요?", alert());
			// The positive button answers the install question with yes, which opens the market
			// link.
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals("android.intent.action.VIEW market://details?id=com.example.none", desc(next()));
		}
		DeviceApps.installLauncher("com.example.other");
		act(c, String.format(ask, "com.example.other"));
		// With the app installed, no question is asked. APP_LINK_URL is opened with ACTION_MAIN at
		// a component whose simple name is Main.
		assertEquals("android.intent.action.MAIN other://open?p=1 Main", desc(next()));
	}

	@Test
	public void unknownOrBrokenActions() throws Exception {
		CommonWebFragment c = content();
		for (BaseWebFragment f : new BaseWebFragment[] {home, c}) {
			// An unknown code shows the not-registered alert. A cut-off iwebaction URL that cannot
			// be parsed shows the action error alert from all three fragments.
			act(f, "{ACTION_CODE:'XYZ1000'}");
			assertEquals(str(R.string.alert_not_registered_action_code_msg), alert());
			click(DialogInterface.BUTTON_POSITIVE);
		}
		for (BaseWebFragment f : new BaseWebFragment[] {home, c, menu}) {
			nav(f, "iwebaction:%7BACTION_CODE");
			assertEquals(str(R.string.alert_web_action_arror_msg), alert());
			click(DialogInterface.BUTTON_POSITIVE);
		}
	}

	/** DVI1002 sends the push agreement to the server once per run of the app. */
	@Test
	public void pushAgreementReachesTheServer() throws Exception {
		// The server is started once. startMain rebuilds MainActivity for each fragment so the
		// once-per-run limit starts again, and the poll waits up to ten seconds.
		AppServer.start();
		for (String which : new String[] {"H", "C"}) {
			AppServer.reset();
			startMain();
			ConfigPrefs.setPushKeyAgree(ma, "Y");
			act(frag(which, content()), "{ACTION_CODE:'DVI1002'}");
			for (int i = 0; i < 200 && AppServer.received("/pushTokenInsert.do").isEmpty(); i++) {
				Thread.sleep(50);
				idle();
			}
			List<Call> calls = AppServer.received("/pushTokenInsert.do");
			assertEquals(which, 1, calls.size());
			// The agreement travels in the _JSON_DATA form field of the request.
			assertTrue(calls.get(0).form.get("_JSON_DATA").contains("\"PUSH_AGREE\":\"Y\""));
		}
	}

	/** ACT1009 to another app of the init data: an installed one is launched at the page, a missing one asks, then opens its store page. */
	@Test
	public void pageOfAnotherApp() throws Exception {
		AppConfig.fromJson(new JSONObject(AppServer.data("checkDeviceInfo.json")));
		CommonWebFragment c = content();
		for (BaseWebFragment f : new BaseWebFragment[] {home, c}) {
			// SAMPLE is not installed, so the question from the init data is asked and then its
			// market link opens. The installed MWIB is launched with the action as JSON in
			// extra_page_move_action.
			act(f, "{ACTION_CODE:'ACT1009',ACTION_URL:'/o.do',ACTION_PARAM:{APP_ID:'SAMPLE'}}");
			assertEquals("앱을 설치하시겠습니까?", alert());
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals("android.intent.action.VIEW market://details?id=com.example.sample", desc(next()));
		}
		DeviceApps.installLauncher("com.cyritro.smart.mwib");
		act(c, "{ACTION_CODE:'ACT1009',ACTION_URL:'/o.do',ACTION_PARAM:{APP_ID:'MWIB'}}");
		Intent launched = next();
		assertEquals("com.cyritro.smart.mwib.Main", launched.getComponent().getClassName());
		assertEquals("/o.do", new JSONObject(launched.getStringExtra("extra_page_move_action")).getString("ACTION_URL"));
	}

	/** The page handed to another app keeps its request parameters when that app reads it back. */
	@Test
	public void pageOfAnotherAppKeepsItsRequestParameters() throws Exception {
		AppConfig.fromJson(new JSONObject(AppServer.data("checkDeviceInfo.json")));
		DeviceApps.installLauncher("com.cyritro.smart.mwib");
		// REQ_PARAM is carried along and comes back as JSON text in PageInfo.reqParam.
		act(content(), "{ACTION_CODE:'ACT1009',ACTION_URL:'/o.do',ACTION_PARAM:{APP_ID:'MWIB',REQ_PARAM:{NO:'7'}}}");
		assertEquals("{\"NO\":\"7\"}", new PageInfo(new JSONObject(next().getStringExtra("extra_page_move_action"))).reqParam);
	}

	/** Actions that reach the ad services and other apps through their stand-ins. */
	@Test
	public void actionsThatReachOtherServices() throws Exception {
		CommonWebFragment c = content();
		act(c, "{ACTION_CODE:'ACT2005',ACTION_PARAM:{JOIN_YN:'Y'}}");
		assertTrue(AdServiceRecorder.calls().contains("IgawAdbrix.retention sign_in"));

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(ma.getPackageManager()).installPackage(gms);
		// The advertising-id answer arrives from a background lookup, so the loop polls for up to
		// ten seconds.
		act(c, "{ACTION_CODE:'ACT2016',ACTION_CALLBACK_FUNC:'cb'}");
		for (int i = 0; i < 200 && !js(c).startsWith("javascript:cb("); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(js(c), js(c).startsWith("javascript:cb({\"advertId\":\""));

		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.melrevik.wibeetalk";
		talk.versionCode = Integer.MAX_VALUE;
		shadowOf(ma.getPackageManager()).installPackage(talk);
		// With this package installed at the highest version code, SNS type W shares through
		// ACTION_SEND.
		act(c, "{ACTION_CODE:'ACT1018',ACTION_PARAM:{SNS_TYPE:'W',MESSAGE:'hi',WEB_BUTTON:'go'}}");
		assertEquals(Intent.ACTION_SEND, next().getAction());

		// With no phone type, both home and content show the not-supported alert and start
		// nothing, unlike the dial and call rows above.
		shadowOf(ma.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		for (BaseWebFragment f : new BaseWebFragment[] {home, c}) {
			act(f, "{ACTION_CODE:'ACT1025',ACTION_PARAM:{TEL:'15885000'}}");
			assertEquals(str(R.string.alert_not_supported_call), alert());
			assertNull(next());
		}
	}
}
