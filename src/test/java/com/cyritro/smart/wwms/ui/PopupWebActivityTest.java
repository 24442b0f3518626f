/*
 * Drives PopupWebActivity, a web page opened over other screens, through its WebView callbacks.
 * open starts a host AppGuide, takes the intent that its openPopup started and builds the popup
 * from that intent, so the extras match real use. action sends a JSON command to the WebViewClient
 * as an iwebaction: URL, which the client must claim, and then runs queued main-thread work.
 * lastAlert reads the newest alert's message only while it shows. The tests cover loading, the
 * loading view, redirects to other screens, page actions, load errors, the bar, script alerts and
 * POST data.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.session.SessionManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupWebActivityTest {

	/** Starts the popup from the intent BaseActivity.openPopup sends. */
	private PopupWebActivity open(boolean hideClose) {
		// The path given to openPopup is relative; the first test shows the popup joins it to
		// ServerConfig.baseUrl.
		AppGuide host = Robolectric.buildActivity(AppGuide.class).setup().get();
		host.openPopup("/event/evt01.do", hideClose);
		// getNextStartedActivity removes the recorded intent, so each call to open builds a
		// separate popup from its own intent.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(PopupWebActivity.class, intent).setup().get();
	}

	private WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	private void action(PopupWebActivity popup, String json) throws Exception {
		WebView view = web(popup);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The JSON is URL-encoded because it travels inside a URL. A true return means the client
		// handled the command and the WebView does not load that URL.
		assertTrue(client.shouldOverrideUrlLoading(view, "iwebaction:" + URLEncoder.encode(json, "UTF-8")));
		// The looper is idled because results of an action, such as dialogs or javascript calls,
		// can be posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no alert was ever shown and when the latest one was dismissed, so
		// a dialog left from an earlier step is not read as a new one.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loadsThePageWithTheAppUserAgentAndACloseBar() {
		PopupWebActivity popup = open(false);
		WebView view = web(popup);
		assertEquals(ServerConfig.baseUrl + "/event/evt01.do", shadowOf(view).getLastLoadedUrl());
		// The app adds its own tokens to the WebView user agent; the test relies only on the
		// ";osType=ADR;" piece.
		assertTrue(view.getSettings().getUserAgentString().contains(";osType=ADR;"));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_popup_close).getVisibility());
		// open(true) builds a second popup with hideClose set, and that popup hides the close
		// icon.
		assertEquals(View.GONE, open(true).findViewById(R.id.iv_popup_close).getVisibility());

		popup.findViewById(R.id.iv_popup_close).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void pageStartAndFinishToggleTheLoadingView() {
		PopupWebActivity popup = open(false);
		WebView view = web(popup);
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, ServerConfig.baseUrl + "/event/evt02.do", null);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_loading_view).getVisibility());
		// onPageStarted shows the loading view and also runs the page's loading callback. The
		// callback is run through loadUrl with a javascript: URL, which is why getLastLoadedUrl
		// sees it.
		assertEquals("javascript:appShowLoadingCallback();", shadowOf(view).getLastLoadedUrl());
		client.onPageFinished(view, ServerConfig.baseUrl + "/event/evt02.do");
		// The finished state is INVISIBLE, not GONE, and the test pins that exact value.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.rl_loading_view).getVisibility());
		assertEquals("javascript:appHideLoadingCallback();", shadowOf(view).getLastLoadedUrl());

		// Loading the member main URL is not kept in the popup. It starts MainActivity with
		// extra_go_home set.
		client.onPageStarted(view, ServerConfig.wooriMbrUrl, null);
		Intent home = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("extra_go_home", false));

		// This page path is also passed on to another screen, in an intent that carries it as
		// extra_url.
		client.onPageStarted(view, ServerConfig.baseUrl + "/BRSCT0015.do", null);
		Intent web = shadowOf(popup).getNextStartedActivity();
		assertEquals(ServerConfig.baseUrl + "/BRSCT0015.do", web.getStringExtra("extra_url"));
	}

	@Test
	public void backCallbackIsSetOnlyWhenThePageOpensIt() throws Exception {
		PopupWebActivity popup = open(false);
		// ACT1010 with IS_OPEN Y stores closeLayer as the back callback. The next back press runs
		// it as javascript and does not finish the popup.
		action(popup, "{\"ACTION_CODE\":\"ACT1010\",\"ACTION_PARAM\":{\"IS_OPEN\":\"Y\"},\"ACTION_CALLBACK_FUNC\":\"closeLayer\"}");
		popup.onBackPressed();
		assertEquals("javascript:closeLayer();", shadowOf(web(popup)).getLastLoadedUrl());
		assertFalse(popup.isFinishing());

		// IS_OPEN N clears the callback, so the next back press finishes the popup as usual.
		action(popup, "{\"ACTION_CODE\":\"ACT1010\",\"ACTION_PARAM\":{\"IS_OPEN\":\"N\"},\"ACTION_CALLBACK_FUNC\":\"closeLayer\"}");
		popup.onBackPressed();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void dialsTheNumberOrSaysCallsAreNotSupported() throws Exception {
		PopupWebActivity popup = open(false);
		String dial = "{\"ACTION_CODE\":\"ACT1025\",\"ACTION_PARAM\":{\"TEL\":\"15885000\"}}";
		TelephonyManager tm = (TelephonyManager) popup.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone type picks the branch: GSM gets an ACTION_DIAL intent, and NONE gets the
		// not-supported alert with no started activity.
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		action(popup, dial);
		Intent intent = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:15885000", intent.getDataString());

		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		action(popup, dial);
		assertEquals(popup.getString(R.string.alert_not_supported_call), lastAlert());
		assertEquals(null, shadowOf(popup).getNextStartedActivity());
	}

	@Test
	public void resultHomeAndBadActions() throws Exception {
		PopupWebActivity popup = open(false);
		// ACT1004 goes home. ACT1002 also ends the logged-in session before it goes home.
		action(popup, "{\"ACTION_CODE\":\"ACT1004\"}");
		assertTrue(shadowOf(popup).getNextStartedActivity().getBooleanExtra("extra_go_home", false));
		SessionManager.getInstance().setLoggedIn(true);
		action(popup, "{\"ACTION_CODE\":\"ACT1002\"}");
		assertFalse(SessionManager.getInstance().isLoggedIn());
		assertTrue(shadowOf(popup).getNextStartedActivity().getBooleanExtra("extra_go_home", false));

		// ACT1033 sets RESULT_OK, returns the result parameter under
		// extra_transfer_extra_cert_result, and finishes the popup.
		action(popup, "{\"ACTION_CODE\":\"ACT1033\",\"ACTION_PARAM\":{\"result\":\"0000\"}}");
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals("0000", shadowOf(popup).getResultIntent().getStringExtra("extra_transfer_extra_cert_result"));
		assertTrue(popup.isFinishing());

		PopupWebActivity other = open(false);
		// A message with no ACTION_CODE counts as malformed and shows the web action error alert.
		// A fresh popup is used because the first one is already finishing.
		action(other, "{\"ACTION_PARAM\":{}}");
		assertEquals(other.getString(R.string.alert_web_action_arror_msg), lastAlert());
	}

	@Test
	public void loadErrorShowsTheAlertThenCloses() {
		PopupWebActivity popup = open(false);
		WebView view = web(popup);
		// A load error shows the web error alert. The popup finishes only after that alert's
		// positive button is pressed.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", ServerConfig.baseUrl + "/x.do");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(popup.getString(R.string.alert_web_error_msg), lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void barSwitchesBackToTheHomeLayoutAndItsHomeButtonGoesHome() {
		PopupWebActivity popup = open(false);
		assertEquals(View.GONE, popup.findViewById(R.id.iv_top_menu).getVisibility());
		// setBarType(0) switches the bar to the home layout: the menu icon shows, back and close
		// are hidden, and tapping the home title goes home.
		popup.navigationBar.setBarType(0);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_top_menu).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.iv_back).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.iv_popup_close).getVisibility());
		popup.findViewById(R.id.iv_menu_home_title).performClick();
		assertTrue(shadowOf(popup).getNextStartedActivity().getBooleanExtra("extra_go_home", false));
	}

	@Test
	public void scriptAlertResolvesWhenClosed() {
		PopupWebActivity popup = open(false);
		final boolean[] done = new boolean[1];
		// The JsResult callback records whether the result was confirmed, so done[0] turns true
		// only when the dialog's positive button confirms it.
		JsResult result = new JsResult(r -> done[0] = r.getResult());
		shadowOf(web(popup)).getWebChromeClient().onJsAlert(web(popup), "", "신청이 완료되었습니다.", result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("신청이 완료되었습니다.", lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done[0]);
	}

	@Test
	@Config(shadows = WebTestBase.PostRecordingWebView.class)
	public void postDataIsPostedToTheUrl() {
		byte[] form = "evtNo=7".getBytes();
		// Here extra_url is absolute. With extra_post_data present, the popup posts those bytes to
		// the URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupWebActivity.class)
				.putExtra("extra_url", ServerConfig.baseUrl + "/event/apply.do").putExtra("extra_post_data", form);
		Robolectric.buildActivity(PopupWebActivity.class, intent).setup();
		assertEquals(ServerConfig.baseUrl + "/event/apply.do", WebTestBase.PostRecordingWebView.postedUrl);
		assertEquals("evtNo=7", new String(WebTestBase.PostRecordingWebView.postedData));
	}
}
