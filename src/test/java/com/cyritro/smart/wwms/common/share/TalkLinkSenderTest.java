package com.cyritro.smart.wwms.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TalkLinkSenderTest {
	private Activity activity;

	@Before
	public void freshSender() throws Exception {
		// The sender is a process-wide singleton; each test is a fresh process.
		Field instance = TalkLinkSender.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Puts the WibeeTalk messenger app on the device. */
	private void installMessenger(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.melrevik.wibeetalk";
		info.versionCode = versionCode;
		// Registering the PackageInfo lets the package manager report the messenger and its
		// versionCode to the sender.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void sendsTheLinkToTheMessenger() throws Exception {
		installMessenger(10100);
		TalkLinkSender.getInstance(activity).shareLink("이벤트안내", "{\"MOVE\":\"EVT01\"}");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Uri link = sent.getData();
		// URLEncoder form-encodes the text, so the prefix must match the sender's encoding byte
		// for byte.
		String prefix = "wibeetalk://details?apiVer=1.0.0&mVer=1.3&action=SendCombination&msg=" + URLEncoder.encode("이벤트안내", "UTF-8") + "&metaFlag=0&metaData=";
		assertTrue(link.toString(), link.toString().startsWith(prefix));
		// Everything after metaData= decodes to the button array.
		JSONArray buttons = new JSONArray(URLDecoder.decode(link.toString().substring(prefix.length()), "UTF-8"));
		assertEquals(1, buttons.length());
		JSONObject android = buttons.getJSONObject(0);
		assertEquals("android", android.getString("os"));
		// The move JSON is placed after "?=" as is, not encoded.
		assertEquals("woorimembers://com.cyritro.smart.wwms?={\"MOVE\":\"EVT01\"}", android.getString("executeUrl"));
		assertEquals("market://details?id=com.cyritro.smart.wwms", android.getString("installUrl"));
	}

	@Test
	public void textWithQuerySignsReachesTheMessengerWhole() throws Exception {
		installMessenger(10100);
		TalkLinkSender.getInstance(activity).shareLink("50% & more=#1", "{\"MOVE\":\"EVT01\"}");
		Uri link = shadowOf(activity).getNextStartedActivity().getData();
		// getQueryParameter decodes the value, so %, &, = and # must all be escaped in the URI to
		// come back whole.
		assertEquals("50% & more=#1", link.getQueryParameter("msg"));
		assertEquals(1, new JSONArray(link.getQueryParameter("metaData")).length());
	}

	@Test
	public void oldOrMissingMessengerLeadsToItsStorePage() {
		installMessenger(10000);
		TalkLinkSender.getInstance(activity).shareLink("이벤트안내", "{\"MOVE\":\"EVT01\"}");
		// Runs work posted to the main looper before the alert is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("1.1.0"));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.melrevik.wibeetalk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void nullMoveSendsTheTextWithoutAButton() {
		installMessenger(10100);
		TalkLinkSender.getInstance(activity).shareLink("이벤트안내", null);
		String link = shadowOf(activity).getNextStartedActivity().getDataString();
		// Without a move value the text still arrives, but no executeUrl appears anywhere in the
		// link.
		assertTrue(link, "이벤트안내".equals(Uri.parse(link).getQueryParameter("msg")) && !link.contains("executeUrl"));
	}
}
