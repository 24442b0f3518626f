/*
 * Opens each PIN screen from a plain BaseActivity and follows the keypad activity it starts. The
 * test taps digits on that keypad's views, hands the keypad's result back to the screen, and then
 * waits for the answer AppServer gives. AppServer records every posted form per path and keeps the
 * stored PIN and failure count in STATE, so tests seed STATE before and read it after. Posted PINs
 * are decrypted with PinHandler and the key the keypad sent. Started intents are consumed with
 * next() in order, so a test pops each intent it expects before looking for the next one.
 */
package com.cyritro.smart.wwms.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.MainActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.Call;
import stubs.server.PinHandler;

/**
 * The PIN screens as the web actions open them (ACT1008 setting, ACT1006 login, ACT1007 confirm), through the
 * secure keypad the user taps, to the stand-in server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {
	private static final String USER = "c019382";
	private BaseActivity host;

	@Before
	public void setUp() throws Exception {
		// Clears calls and STATE left by earlier tests before starting the server.
		AppServer.reset();
		AppServer.start();
		// Used only to call the open methods that start the PIN screens.
		host = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails with both class names when the intent targets another screen, before anything is
		// built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs posted work before the test looks at the screen or at the intents it started.
		idle();
		return a;
	}

	/** The keypad screen the PIN screen opened, in the given mode. */
	static SecurityCardTransKeyActivity keypad(int mode) {
		Intent intent = next();
		assertNotNull("no keypad opened", intent);
		// A missing extra reads as 0. The tests expect 48 for a first PIN setting entry, 64 for
		// its confirmation and 32 for login and confirm.
		assertEquals(mode, intent.getIntExtra("extra_cert_list_type", 0));
		return open(SecurityCardTransKeyActivity.class, intent);
	}

	static View key(View v, String label) {
		// Depth-first with children in order: the first TextView, buttons included, whose text
		// equals label wins; null when none does.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				View found = key(((ViewGroup) v).getChildAt(n), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the keys on the keypad, one by one. */
	static void type(Activity keypad, String keys) {
		for (char c : keys.toCharArray()) {
			// One key per character, so labels longer than one character need tap.
			tap(keypad, String.valueOf(c));
		}
	}

	static void tap(Activity keypad, String label) {
		View k = key(keypad.findViewById(R.id.keypadContainer), label);
		assertNotNull("no key " + label, k);
		k.performClick();
		idle();
	}

	/** The keypad screen shows only its mode's label and row of slots: PIN login's or PIN setting's. */
	static void showsOnly(Activity keypad, boolean login) {
		// isShown also needs every ancestor visible, so a hidden parent row counts as not shown.
		assertEquals(login, keypad.findViewById(R.id.pin_login_label).isShown());
		assertEquals(login, keypad.findViewById(R.id.tv_pin_number_1).isShown());
		assertEquals(!login, keypad.findViewById(R.id.pin_regist_label).isShown());
		assertEquals(!login, keypad.findViewById(R.id.r_pin_number_1).isShown());
	}

	/** Hands the keypad's result to the screen that opened it. */
	static void deliver(Activity screen, Activity keypad) {
		assertTrue(keypad.isFinishing());
		// The keypad's own starting intent is passed so Robolectric can match it to the request
		// the screen made and give the screen its request code.
		shadowOf(screen).receiveResult(keypad.getIntent(), shadowOf(keypad).getResultCode(),
				shadowOf(keypad).getResultIntent());
		idle();
	}

	/** Waits for the server's answer, shown as a dialog. */
	static AlertDialog answer() throws Exception {
		// The server answers off the main thread. Polls up to 1000 times 20 ms, about 20 s, idling
		// each round, until the latest dialog exists and is showing.
		for (int i = 0; i < 1000 && (ShadowAlertDialog.getLatestAlertDialog() == null
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
			Thread.sleep(20);
			idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no answer", dialog);
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** A success of BRLGN0008 meets the device check (a3030 gives -2 here): error 100, and OK ends the app. */
	private void assertRootAlertEndsTheApp() throws Exception {
		AlertDialog dialog = answer();
		assertEquals("[100]\n" + String.format(host.getString(R.string.root_check_msg, -2)), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Pressing OK starts MainActivity with extra_finish_app true, which is what ends the app.
		Intent end = next();
		assertEquals(MainActivity.class.getName(), end.getComponent().getClassName());
		assertTrue(end.getBooleanExtra("extra_finish_app", false));
	}

	private static Call lastCall(String path) {
		java.util.List<Call> calls = AppServer.received(path);
		assertTrue("nothing posted to " + path, calls.size() > 0);
		// The latest call on the path; every PIN call must name BRLGN0008 in withyou and carry
		// USER as __ID.
		Call call = calls.get(calls.size() - 1);
		assertEquals("BRLGN0008", call.form.get("withyou"));
		assertEquals(USER, call.form.get("__ID"));
		return call;
	}

	private static String pin(JSONObject json, String suffix) throws Exception {
		// The keypad key is 32 characters; suffix is empty for the first entry and _CON for the
		// confirmation.
		assertEquals(32, json.getString("SEC_KEYPAD_KEYVAL" + suffix).length());
		return PinHandler.decrypt(json.getString("PWD" + suffix), json.getString("SEC_KEYPAD_KEYVAL" + suffix));
	}

	private PINSetting startSetting(JSONObject param) {
		host.openPinSetting(param);
		return open(PINSetting.class, next());
	}

	@Test
	public void pinSettingSendsBothEntriesAndTheServerStoresThem() throws Exception {
		// The query of target travels as the goReturnUrl form field, while the post goes to its
		// path.
		PINSetting setting = startSetting(new JSONObject().put("target", "/callMbrJoin.do?goReturnUrl=/pinDone.do"));

		SecurityCardTransKeyActivity first = keypad(48);
		showsOnly(first, false);
		type(first, "13579");
		// The last digit typed shows in its slot, read back from the keypad's cipher text.
		assertEquals("9", ((TextView) first.findViewById(R.id.r_pin_number_5)).getText().toString());
		// Five digits do not finish the keypad; the sixth does.
		assertFalse(first.isFinishing());
		type(first, "2");
		deliver(setting, first);

		SecurityCardTransKeyActivity second = keypad(64);
		showsOnly(second, false);
		type(second, "135792");
		deliver(setting, second);

		// Even a successful store ends at the device check alert.
		assertRootAlertEndsTheApp();
		Call call = lastCall("/callMbrJoin.do");
		assertEquals("/pinDone.do", call.form.get("goReturnUrl"));
		JSONObject json = call.jsonData();
		assertEquals("PIN", json.getString("LOGIN_REQ_TYPE"));
		assertEquals("135792", pin(json, ""));
		assertEquals("135792", pin(json, "_CON"));
		// Two keypads, two random keys.
		assertFalse(json.getString("SEC_KEYPAD_KEYVAL").equals(json.getString("SEC_KEYPAD_KEYVAL_CON")));
		// The server kept the decrypted PIN under the user's key.
		assertEquals("135792", AppServer.STATE.get("pin." + USER));
	}

	@Test
	public void mismatchedEntriesStartBothKeypadsAgain() throws Exception {
		PINSetting setting = startSetting(null);
		SecurityCardTransKeyActivity first = keypad(48);
		type(first, "111111");
		deliver(setting, first);
		SecurityCardTransKeyActivity second = keypad(64);
		type(second, "222222");
		deliver(setting, second);

		AlertDialog dialog = answer();
		assertEquals("[LGN0011]\n입력하신 두 핀번호가 일치하지 않습니다.", message(dialog));
		// Without a login JSON the default URL is used (callMbrJoinUrl, the host once).
		assertEquals(1, AppServer.received("/callMbrJoin.do").size());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// OK restarts from the first entry, mode 48, and nothing was stored.
		keypad(48);
		assertNull(AppServer.STATE.get("pin." + USER));
	}

	@Test
	public void cancelWithBackCdMainOpensTheMainPage() throws Exception {
		PINSetting setting = startSetting(new JSONObject().put("target", "/callMbrJoin.do").put("backCd", "MAIN"));
		SecurityCardTransKeyActivity first = keypad(48);
		// Two digits, then cancel: the partial PIN is dropped and nothing is posted.
		type(first, "12");
		tap(first, "취소");
		deliver(setting, first);

		// With backCd MAIN, cancelling opens the main page URL and finishes the setting screen.
		Intent main = next();
		assertEquals(ServerConfig.baseUrl + "/appmain.do", main.getStringExtra("extra_url"));
		assertTrue(setting.isFinishing());
		assertTrue(AppServer.received("/callMbrJoin.do").isEmpty());
	}

	private PINLogin startLogin(JSONObject param, String callback) {
		// A null callback takes the certificate login path, which never receives param.
		if (callback == null) {
			host.openCertLogin();
		} else {
			host.openPinLogin(param, callback);
		}
		return open(PINLogin.class, next());
	}

	private void enter(Activity screen, String pin) {
		// Login and confirm both use keypad mode 32.
		SecurityCardTransKeyActivity kp = keypad(32);
		type(kp, pin);
		deliver(screen, kp);
	}

	@Test
	public void pinLoginSendsTheTypedPin() throws Exception {
		AppServer.STATE.put("pin." + USER, "246810");
		PINLogin login = startLogin(new JSONObject().put("target", "/mbr/info.do"), "onPinLogin");
		SecurityCardTransKeyActivity kp = keypad(32);
		showsOnly(kp, true);
		type(kp, "24681");
		assertEquals("1", ((TextView) kp.findViewById(R.id.tv_pin_number_5)).getText().toString());
		type(kp, "0");
		deliver(login, kp);

		assertRootAlertEndsTheApp();
		JSONObject json = lastCall("/pinLoginCheck.do").jsonData();
		assertEquals("246810", pin(json, ""));
		assertEquals("/mbr/info.do", json.getString("target"));
		// CUR_APP was not in param, so the app adds it to the posted JSON.
		assertEquals("BRD", json.getString("CUR_APP"));
		// A correct PIN resets the stored failure count to 0.
		assertEquals(0, AppServer.STATE.get("pinFail." + USER));
	}

	@Test
	public void wrongPinReopensTheKeypadAndTheFifthLocks() throws Exception {
		AppServer.STATE.put("pin." + USER, "246810");
		// Three failures already counted by the server.
		AppServer.STATE.put("pinFail." + USER, 3);
		PINLogin login = startLogin(null, null);
		enter(login, "000000");
		AlertDialog dialog = answer();
		assertEquals("[LGN0013]\n핀번호가 일치하지 않습니다. (4/5)", message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Clears the latest dialog so the next getLatestAlertDialog returns the keypad's prompt,
		// not the error answer.
		ShadowAlertDialog.reset();
		// The error reopened the keypad. Done after two digits asks for more and shows the keypad
		// again, empty: the fifth failure.
		SecurityCardTransKeyActivity kp = keypad(32);
		type(kp, "24");
		tap(kp, "완료");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ((TextView) kp.findViewById(R.id.tv_pin_number_1)).getText().toString());
		type(kp, "000000");
		deliver(login, kp);
		// The lock comes as a success with PIN_FAIL_CNT 5, which meets the device check first.
		assertRootAlertEndsTheApp();
		assertEquals(5, AppServer.STATE.get("pinFail." + USER));
		// Two posts, the fourth and fifth failures; the done-key prompt posted nothing.
		assertEquals(2, AppServer.received("/pinLoginCheck.do").size());
		assertEquals("000000", pin(lastCall("/pinLoginCheck.do").jsonData(), ""));
	}

	/** Behind the device check: what the screens do with the server's success answers. */
	@Test
	public void successAnswersBehindTheDeviceCheck() throws Exception {
		PINLogin login = startLogin(new JSONObject().put("target", "/x.do"), "onPinLogin");
		JSONObject data = new JSONObject().put("PIN_FAIL_CNT", "0");
		// handleResult is called directly, without keypad or server. With a callback the screen
		// returns result code 2000 carrying funcName and the data as a JSON string.
		new PinLoginResponseHandler(login, login).handleResult("BRLGN0008", "0000", 1005, "/done.do", data);
		assertEquals(2000, shadowOf(login).getResultCode());
		assertEquals("onPinLogin", shadowOf(login).getResultIntent().getStringExtra("funcName"));
		assertEquals(data.toString(), shadowOf(login).getResultIntent().getStringExtra("data"));

		// openCertLogin gives no callback: the action is followed.
		PINLogin cert = startLogin(null, null);
		// Discards the keypad intent the certificate login screen started, so the next next() is
		// the page it opens.
		next();
		new PinLoginResponseHandler(cert, cert).handleResult("BRLGN0008", "0000", 1005, "/done.do", data);
		// The relative action URL is prefixed with ServerConfig.baseUrl.
		assertEquals(ServerConfig.baseUrl + "/done.do", next().getStringExtra("extra_url"));
		assertTrue(cert.isFinishing());

		// The lock: button 2 opens RETURN_URL.
		PINConfirm confirm = Robolectric.buildActivity(PINConfirm.class, new Intent(host, PINConfirm.class)
				.putExtra("extra_login_callback", "cb")).setup().get();
		// Discards the keypad intent PINConfirm started on setup.
		next();
		new PinConfirmResponseHandler(confirm, confirm).handleResult("BRLGN0008", "0000", 0, "", new JSONObject()
				.put("PIN_FAIL_CNT", "5").put("RETURN_MSG", "잠겼습니다.").put("RETURN_URL", "/unlock.do"));
		idle();
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("잠겼습니다.", message(lock));
		// The negative button is the one that follows RETURN_URL.
		lock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ServerConfig.baseUrl + "/unlock.do", next().getStringExtra("extra_url"));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void pinConfirmPostsToTheDefaultPinCheck() throws Exception {
		AppServer.STATE.put("pin." + USER, "975310");
		// With no param, the confirm screen posts to /pinCheck.do with goReturnUrl /mbrModify.do,
		// as asserted below.
		host.openPinConfirm(null, "onConfirm");
		PINConfirm confirm = open(PINConfirm.class, next());
		enter(confirm, "975310");

		assertRootAlertEndsTheApp();
		Call call = lastCall("/pinCheck.do");
		assertEquals("/mbrModify.do", call.form.get("goReturnUrl"));
		assertEquals("975310", pin(call.jsonData(), ""));
	}
}
