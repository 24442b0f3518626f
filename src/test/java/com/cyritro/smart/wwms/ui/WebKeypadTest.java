/*
 * Drives a page's iwebkey and iwebkeypin requests end to end through the secure keypad and back to
 * the page's callback. openKeypad navigates a content page to the request URL, takes the intent
 * the page starts and builds the keypad activity from it. It stores the page, the intent and the
 * keypad in fields that every other helper reads, so it must run first in each test. row, focus,
 * type and text then work the keypad's views. callback pulls the JSON answer out of the last
 * onKeypad call the page loaded, and PinHandler decrypts each field with the returned key.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.ui.transkey.CustomTransKeyActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.PinHandler;

/** A page's iwebkey: request, through the secure keypads the user taps, back to the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTestBase.PostRecordingWebView.class)
public class WebKeypadTest extends WebTestBase {
	/**
	 * SEQ_NO 2 comes before SEQ_NO 1, so the label assertions prove that rows are sorted by SEQ_NO
	 * rather than kept in request order; only the SEQ_NO 1 field asks for its input length to be
	 * shown.
	 */
	private static final String REQUEST = "{TITLE:'보안입력',CALLBACK_FUNC:'onKeypad',KEYPADS:["
			+ "{SEQ_NO:2,SECU_TYPE:'S',LABEL_NAME:'보안번호',KEYPAD_TYPE:1,MIN_LENGTH:2,MAX_LENGTH:2},"
			+ "{SEQ_NO:1,SECU_TYPE:'C',LABEL_NAME:'비밀번호',KEYPAD_TYPE:2,MIN_LENGTH:4,MAX_LENGTH:8,DISPLAY_INPUT_SIZE:'Y'}]}";
	private CommonWebFragment page;
	private Intent request;
	private CustomTransKeyActivity keypad;

	private void openKeypad() throws Exception {
		openKeypad("iwebkey:", REQUEST);
	}

	/**
	 * The JSON is URL-encoded after the scheme. Robolectric records the intent the page starts
	 * without starting it, so the keypad is built here from that same intent.
	 */
	private void openKeypad(String scheme, String json) throws Exception {
		page = content();
		nav(page, scheme + URLEncoder.encode(json, "UTF-8"));
		request = next();
		keypad = Robolectric.buildActivity(CustomTransKeyActivity.class, request).setup().get();
		idle();
	}

	/** Input rows in SEQ_NO order. */
	private View row(int index) {
		// Child index equals position in SEQ_NO order, so row 0 is SEQ_NO 1.
		return ((ViewGroup) keypad.findViewById(R.id.ll_transkey_container)).getChildAt(index);
	}

	private void focus(int index) {
		row(index).findViewById(R.id.editText).performClick();
		idle();
	}

	/**
	 * Depth-first search for the first TextView whose text equals label; returns null when no view
	 * matches.
	 */
	private static View key(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
			View found = key(((ViewGroup) v).getChildAt(n), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Each character is found as a key among the current keypad's views and clicked, idling after
	 * each click so the input lands before the next key; a missing key fails the test at once.
	 */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			View k = key(keypad.findViewById(R.id.keypadContainer), String.valueOf(c));
			assertNotNull("no key " + c, k);
			k.performClick();
			idle();
		}
	}

	private String text(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	@Test
	public void eachSecureFieldGetsAKeypadAndThePageGetsTheCipherTexts() throws Exception {
		openKeypad();
		assertEquals("비밀번호", text(0, R.id.tv_label_name));
		assertEquals("보안번호", text(1, R.id.tv_label_name));

		focus(0);
		type("ab12");
		// Input is masked, one star per character typed.
		assertEquals("****", text(0, R.id.editText));
		assertEquals("4자 입력", text(0, R.id.tv_input_length));
		focus(1);
		type("93");
		keypad.findViewById(R.id.btn_confirm).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
		// Hands the keypad's result to the main activity as if the keypad had returned; this is
		// what makes the page load its callback.
		shadowOf(ma).receiveResult(request, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
		idle();
		JSONObject json = callback();
		assertEquals("0000", json.getString("ERROR_CODE"));
		String key = json.getString("ENC_KEY");
		JSONArray keypads = json.getJSONArray("KEYPADS");
		for (int i = 0; i < keypads.length(); i++) {
			JSONObject k = keypads.getJSONObject(i);
			// Fields are matched by SEQ_NO, so the test does not depend on the order of KEYPADS in
			// the answer.
			String typed = k.getInt("SEQ_NO") == 1 ? "ab12" : "93";
			assertEquals(typed, PinHandler.decrypt(k.getString("ENC_DATA"), key));
			assertEquals(String.valueOf(typed.length()), k.getString("INPUT_LENGTH"));
		}
	}

	@Test
	public void aFieldBelowItsMinimumIsRefocused() throws Exception {
		openKeypad();
		focus(0);
		type("ab");
		keypad.findViewById(R.id.btn_confirm).performClick();
		idle();

		// The alert names the field and its MIN_LENGTH of 4 after only 2 characters were typed.
		assertEquals("비밀번호은(는) 4자리 이상 입력해 주세요.", alert());
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(keypad.isFinishing());
		// The qwerty keypad of the password field is open again.
		assertNotNull(key(keypad.findViewById(R.id.keypadContainer), "q"));
		// The keypad starts empty again: four characters complete the field.
		assertEquals("0자 입력", text(0, R.id.tv_input_length));
		type("abcd");
		assertEquals("4자 입력", text(0, R.id.tv_input_length));
		focus(1);
		type("12");
		keypad.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
	}

	/** The page's callback with the keypad's answer. */
	private static JSONObject callback() throws Exception {
		// The last matching URL is kept, so the latest callback wins over any earlier one.
		String callback = null;
		for (String url : PostRecordingWebView.LOADED) {
			if (url.startsWith("javascript:onKeypad('")) {
				callback = url;
			}
		}
		assertNotNull(callback);
		// Takes the text between the first "('" and the last "')", e.g.
		// javascript:onKeypad('{"A":1}') yields {"A":1}.
		return new JSONObject(callback.substring(callback.indexOf("('") + 2, callback.lastIndexOf("')")));
	}

	@Test
	public void pinKeypadSubmitsOnTheSixthDigit() throws Exception {
		openKeypad("iwebkeypin:", "{TITLE:'PIN',CALLBACK_FUNC:'onKeypad',KEYPADS:[{SEQ_NO:1,SECU_TYPE:'S',"
				+ "LABEL_NAME:'PIN',KEYPAD_TYPE:1,MIN_LENGTH:6,MAX_LENGTH:6}]}");
		// One field: its numeric keypad is open at once.
		type("80412");
		// Five of six digits leave the keypad open; the sixth submits it without a confirm click.
		assertFalse(keypad.isFinishing());
		type("7");

		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
		shadowOf(ma).receiveResult(request, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
		idle();
		JSONObject json = callback();
		JSONObject pin = json.getJSONArray("KEYPADS").getJSONObject(0);
		assertEquals("804127", PinHandler.decrypt(pin.getString("ENC_DATA"), json.getString("ENC_KEY")));
	}

	@Test
	public void aFourDigitPinSubmitsOnItsLastDigit() throws Exception {
		openKeypad("iwebkeypin:", "{TITLE:'PIN',CALLBACK_FUNC:'onKeypad',KEYPADS:[{SEQ_NO:1,SECU_TYPE:'S',"
				+ "LABEL_NAME:'PIN',KEYPAD_TYPE:1,MIN_LENGTH:4,MAX_LENGTH:4}]}");
		// With MIN_LENGTH and MAX_LENGTH both 4, the fourth digit submits.
		type("8041");
		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
	}
}
