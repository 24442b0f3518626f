/*
 * Opens popups on a started MainActivity and reads them back as DialogFragments found by their
 * class's simple name as tag. The exit popup colours the exit word inside its question, and its
 * close and confirm buttons either dismiss it or finish the activity. The name popup appears after
 * a web page asks for a phone number through an iwebaction URL and the contact pick result comes
 * back. The confirmed name goes to the page's callback as a javascript: URL.
 */
package com.cyritro.smart.wwms.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.ui.BaseWebFragment;
import com.cyritro.smart.wwms.ui.MainActivity;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.DeviceContacts;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogsTest {
	private MainActivity ma;

	@Before
	public void startMain() {
		ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DialogFragment shown(Class<?> type) {
		// Null once the dialog is dismissed, which the tests use to check the popup is gone.
		return (DialogFragment) ma.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
	}

	private void click(DialogFragment dialog, int id) {
		// Views are looked up in the dialog's window, not in the activity layout.
		dialog.getDialog().findViewById(id).performClick();
		idle();
	}

	@Test
	public void exitPopupHighlightsTheWordAndConfirmEndsTheApp() {
		ma.showExitPopup();
		idle();
		TextView question = (TextView) shown(ExitConfirmDialog.class).getDialog().findViewById(R.id.tv_question);
		assertEquals(ma.getString(R.string.alert_exit_confirm_msg), question.getText().toString());
		Spanned text = (Spanned) question.getText();
		// The first ForegroundColorSpan must cover exactly the exit string inside the question.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(ma.getString(R.string.exit), text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());

		click(shown(ExitConfirmDialog.class), R.id.btn_towclose);
		assertNull(shown(ExitConfirmDialog.class));
		assertFalse(ma.isFinishing());

		ma.showExitPopup();
		idle();
		click(shown(ExitConfirmDialog.class), R.id.btn_towconfirm);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void pickedPhoneAsksForTheNameAndSendsBoth() throws Exception {
		DeviceContacts.install();
		ma.openWebPage(ServerConfig.baseUrl + "/gift/send.do");
		idle();
		BaseWebFragment page = (BaseWebFragment) ma.getCurrentFragment();
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		String json = "{\"ACTION_CODE\":\"ACT1040\",\"ACTION_CALLBACK_FUNC\":\"onPhone\",\"ACTION_PARAM\":{\"popUpYN\":\"N\"}}";
		// Handed straight to the client as the page would navigate; the callback name and popUpYN
		// travel inside the encoded JSON.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iwebaction:" + URLEncoder.encode(json, "UTF-8"));
		idle();
		Intent pick = shadowOf(ma).getNextStartedActivity();
		// Answers the pick intent the action started with a phone row URI from the installed
		// contacts.
		shadowOf(ma).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/3")));
		idle();

		DialogFragment dialog = shown(NameInputDialog.class);
		EditText name = (EditText) dialog.getDialog().findViewById(R.id.et_input_name);
		// The dialog is filled with the picked contact's name.
		assertEquals("김철수", name.getText().toString());
		name.setText("김");
		click(dialog, R.id.btn_towconfirm);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A one-character name asks for confirmation instead of sending.
		assertEquals(ma.getString(R.string.popup_input_name_confirm), shadowOf(alert).getMessage().toString());

		name.setText("김 철 수");
		click(dialog, R.id.btn_towconfirm);
		// Spaces are removed from the name, and number and name are joined with | into one string
		// argument.
		assertEquals("javascript:onPhone('01012345678|김철수');", shadowOf(web).getLastLoadedUrl());
		assertNull(shown(NameInputDialog.class));
	}
}
