/*
 * Tests the gift shop web screen. Each test opens GifticonActivity on the shop URL with activity
 * checks turned on, then calls the page's WebViewClient and WebChromeClient callbacks directly.
 * Payment-app schemes are expected to start the app when DeviceApps has put a viewer for that
 * scheme on the device. Otherwise they ask with an alert whose buttons open a download or store
 * page, or cancel with a toast and finish. The remaining tests cover the return intent from a
 * payment app, load errors, script confirms, back navigation and opening the sliding category
 * menu.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyritro.smart.common.widget.SlidingLayout;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class GifticonActivityTest {
	/**
	 * Passed as the gifticonUrl extra and expected to be the first URL the web view loads.
	 */
	static final String SHOP = ServerConfig.baseUrl + "/gifticon/main.do";

	private ActivityController<GifticonActivity> controller;
	private GifticonActivity shop;
	private WebView view;
	private WebViewClient client;

	@Before
	public void openShop() {
		// Starting an app that is not on the device fails, as on a phone.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		controller = Robolectric.buildActivity(GifticonActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GifticonActivity.class).putExtra("gifticonUrl", SHOP)).setup();
		shop = controller.get();
		view = (WebView) shop.findViewById(R.id.wv_gifticon);
		// Taken from the shadow so tests can call its callbacks as if the page itself had
		// navigated.
		client = shadowOf(view).getWebViewClient();
	}

	/** Puts an app on the device that opens URLs of the given scheme. */
	private void install(String pkg, String scheme) {
		DeviceApps.installViewer(pkg, scheme);
	}

	private AlertDialog dialog() {
		// Idling first lets dialogs posted to the main looper be created before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loadsTheShopAndKeepsWebLinksInTheView() {
		assertEquals(SHOP, shadowOf(view).getLastLoadedUrl());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_top_menu).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_back).getVisibility());
		// A link on the shop's own host returns false and is loaded in the same web view.
		assertFalse(client.shouldOverrideUrlLoading(view, ServerConfig.baseUrl + "/gifticon/item.do?id=7"));
		assertEquals(ServerConfig.baseUrl + "/gifticon/item.do?id=7", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void ispPaymentStartsTheIspAppAndCloses() {
		install("kvp.jjy.MispAndroid320", "ispmobile");
		client.shouldOverrideUrlLoading(view, "ispmobile://TID=INIMX_ISP0001");
		// With the ISP app installed, the URL is passed on unchanged as the data of the started
		// intent, and the screen closes.
		assertEquals("ispmobile://TID=INIMX_ISP0001", shadowOf(shop).getNextStartedActivity().getDataString());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void missingIspAppOffersItsDownloadPage() {
		// With no app for the scheme, the call returns false and an alert asks whether to get the
		// app.
		assertFalse(client.shouldOverrideUrlLoading(view, "ispmobile://TID=INIMX_ISP0001"));
		AlertDialog ask = dialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("모바일 ISP 어플리케이션이 설치되어 있지 않습니다."));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button loads the download page in the web view and finishes the screen.
		assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", shadowOf(view).getLastLoadedUrl());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void cancellingTheIspDownloadCancelsThePayment() {
		client.shouldOverrideUrlLoading(view, "ispmobile://TID=INIMX_ISP0001");
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button cancels: a toast with the "(-1)" prefix shows and the screen
		// finishes.
		assertEquals("(-1)결제를 취소 하셨습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void missingCardAppOpensThatCardsStorePage() {
		// A viewer for the market scheme lets store intents resolve. Each card scheme maps to the
		// details page of a different package, and the third case cancels instead.
		install("com.android.vending", "market");
		client.shouldOverrideUrlLoading(view, "hdcardappcardansimclick://pay?tid=1");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.hyundaicard.appcard", shadowOf(shop).getNextStartedActivity().getDataString());

		client.shouldOverrideUrlLoading(view, "shinhan-sr-ansimclick://pay?tid=2");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.shcard.smartpay", shadowOf(shop).getNextStartedActivity().getDataString());

		client.shouldOverrideUrlLoading(view, "lottesmartpay://pay?tid=3");
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(-1)결제를 취소 하셨습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void intentLinkWithoutDataOpensTheStorePageOfItsApp() {
		install("com.android.vending", "market");
		// An intent: URL with no data is consumed (returns true). The package= field becomes the
		// query of a market search URL.
		assertTrue(client.shouldOverrideUrlLoading(view, "intent:#Intent;action=com.example.PAY;package=com.example.pay;end"));
		assertEquals("market://search?q=com.example.pay", shadowOf(shop).getNextStartedActivity().getDataString());
	}

	@Test
	public void returnFromThePaymentAppLoadsNextUrl() {
		controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("wwmsgift://payresult?P_STATUS=00&nextUrl=" + ServerConfig.baseUrl + "/gifticon/done.do")));
		assertEquals(ServerConfig.baseUrl + "/gifticon/done.do", shadowOf(view).getLastLoadedUrl());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wwmsgift://payresult?P_STATUS=01")));
		assertEquals(ServerConfig.baseUrl + "/gifticon/done.do", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsTheAlertThenCloses() {
		// A load error on the shop URL shows the web error alert, and its positive button closes
		// the screen.
		client.onReceivedError(view, -6, "connect", SHOP);
		AlertDialog error = dialog();
		assertEquals(shop.getString(R.string.alert_web_error_msg), shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void scriptConfirmResolvesWithTheButtonPressed() {
		// A JsResult with a no-op receiver; its shadow records whether cancel() was called.
		JsResult result = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsConfirm(view, SHOP, "구매하시겠습니까?", result);
		AlertDialog confirm = dialog();
		assertEquals("구매하시겠습니까?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(result).wasCancelled());
	}

	@Test
	public void backGoesBackInThePageThenCloses() {
		// With page history, back calls goBack once and the screen stays. Without history, back
		// finishes it.
		shadowOf(view).setCanGoBack(true);
		shop.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(shop.isFinishing());
		shadowOf(view).setCanGoBack(false);
		shop.onBackPressed();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void menuButtonLoadsTheMenuThenOpensIt() {
		shop.findViewById(R.id.iv_top_menu).performClick();
		// Nothing has set a badge count here, so the menu URL carries badgeCnt=0 and the loading
		// view shows while it loads.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rl_loading_view).getVisibility());
		WebView menu = (WebView) shop.categoryMenuFragment.getView().findViewById(R.id.webview);
		assertEquals(ServerConfig.appMenuUrl + "?badgeCnt=0", shadowOf(menu).getLastLoadedUrl());

		// Reporting the menu page as finished and advancing 1 s lets the deferred open run. The
		// pending action is then cleared, the loading view hidden and the menu shown.
		shadowOf(menu).getWebViewClient().onPageFinished(menu, ServerConfig.appMenuUrl + "?badgeCnt=0");
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(shop.pendingAction);
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.rl_loading_view).getVisibility());
		assertTrue(((SlidingLayout) shop.findViewById(R.id.sliding_layout)).isMenuOpened());
		assertFalse(shop.categoryMenuFragment.isHidden());
	}
}
