/*
 * Boots MainActivity before each test, looks up its home and menu web fragments, and empties the
 * queue of started activities so that later next() calls only see what the test itself caused.
 * Pages are driven by calling the fragments' WebViewClient directly. Every step ends by idling the
 * main looper so posted work runs before the test checks anything. Dialogs, started intents and
 * loaded URLs are read back from Robolectric shadows.
 */
package com.cyritro.smart.wwms.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity with its home and menu web fragments; pages are played by handing URLs to the fragments' clients. */
abstract class WebTestBase {
	MainActivity ma;
	HomeWebFragment home;
	CategoryMenuWebFragment menu;

	/** A WebView under Robolectric does not record postUrl: this one does. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Static, so these hold the last post made through any WebView this class shadows, until
		 * the next post overwrites them.
		 */
		static String postedUrl;
		static byte[] postedData;
		/**
		 * Every URL loaded through this shadow, in order; postUrl adds its URL here too because it
		 * goes through loadUrl.
		 */
		static final List<String> LOADED = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			LOADED.add(url);
			super.loadUrl(url);
		}

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
			loadUrl(url);
		}
	}

	@Before
	public void startMain() {
		PostRecordingWebView.LOADED.clear();
		ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		home = (HomeWebFragment) ma.getSupportFragmentManager().findFragmentById(R.id.home_web_fragment);
		menu = (CategoryMenuWebFragment) ma.getSupportFragmentManager().findFragmentById(R.id.category_menu_web_fragment);
		// Drains the intents MainActivity started during setup; getNextStartedActivity returns
		// null once the queue is empty.
		while (next() != null) {
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a content page the way the app does and returns its fragment. */
	CommonWebFragment content() {
		ma.openWebPage(ServerConfig.baseUrl + "/page.do");
		idle();
		return (CommonWebFragment) ma.getCurrentFragment();
	}

	/** The page navigates; returns what the client answered. */
	static boolean nav(BaseWebFragment f, String url) {
		// True means the client took the URL itself instead of letting the WebView load it.
		boolean handled = shadowOf(f.webView).getWebViewClient().shouldOverrideUrlLoading(f.webView, url);
		idle();
		return handled;
	}

	static void act(BaseWebFragment f, String json) throws Exception {
		// URLEncoder uses form encoding, so {"a":1} becomes %7B%22a%22%3A1%7D and a space becomes
		// +.
		nav(f, "iwebaction:" + URLEncoder.encode(json, "UTF-8"));
	}

	/** The page finished loading url. */
	static void loaded(BaseWebFragment f, String url) {
		// Loaded first so the shadow's last loaded URL is url, then start and finish are reported
		// in the order a WebView gives them.
		f.webView.loadUrl(url);
		shadowOf(f.webView).getWebViewClient().onPageStarted(f.webView, url, null);
		shadowOf(f.webView).getWebViewClient().onPageFinished(f.webView, url);
		idle();
	}

	static String js(BaseWebFragment f) {
		// Calls the app makes into the page arrive as loaded javascript: URLs, so this returns the
		// latest one.
		return shadowOf(f.webView).getLastLoadedUrl();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String alert() {
		AlertDialog d = dialog();
		// Null when no alert dialog has been shown yet.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static void click(int which) {
		// Needs a shown dialog; which is a DialogInterface button constant.
		dialog().getButton(which).performClick();
		idle();
	}

	String str(int id) {
		return ma.getString(id);
	}
}
