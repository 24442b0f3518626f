/*
 * Tests PushPopup, which shows a push message in a dialog fragment. open builds PushData of the
 * given type with a title, a message and a raw value string whose fifth and sixth fields are a
 * package name and its market link. It then starts the popup and idles so the dialog appears, and
 * dialog reads the newest dialog Robolectric recorded. The tests cover closing, the show button
 * choosing between the market and an installed app, and recreating the activity.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

	private PushPopup open(int type) {
		PushData pushData = new PushData();
		pushData.type = type;
		pushData.title = "이벤트 안내";
		pushData.message = "새 앱을 만나보세요";
		pushData.rawValues = "a;b;M01;;com.example.shop;market://details?id=com.example.shop";
		pushData.getValues();
		Intent intent = new Intent().putExtra("extra_push_data", pushData);
		PushPopup popup = Robolectric.buildActivity(PushPopup.class, intent).setup().get();
		// The dialog can be shown through posted main-thread work, so the looper is idled before
		// its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return popup;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheMessageAndCloses() {
		PushPopup popup = open(11);
		assertEquals("이벤트 안내", ((TextView) dialog().findViewById(R.id.tv_push_title)).getText().toString());
		assertEquals("새 앱을 만나보세요", ((TextView) dialog().findViewById(R.id.tv_push_msg)).getText().toString());
		dialog().findViewById(R.id.btn_close).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void showOpensTheMarketOrTheApp() {
		PushPopup popup = open(64);
		// With type 64 and the package not installed, the show button opens the market link from
		// the sixth field.
		dialog().findViewById(R.id.btn_show).performClick();
		Intent market = shadowOf(popup).getNextStartedActivity();
		assertEquals("market://details?id=com.example.shop", market.getDataString());

		// Once a launcher activity exists for the package, the same button starts that app with
		// ACTION_MAIN.
		DeviceApps.installLauncher("com.example.shop");
		dialog().findViewById(R.id.btn_show).performClick();
		Intent app = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		assertEquals("com.example.shop", app.getPackage());
	}

	@Test
	public void rotationKeepsThePopup() {
		// Only a title is set and the type keeps its default; recreate rebuilds the activity as a
		// rotation would.
		PushData pushData = new PushData();
		pushData.title = "이벤트 안내";
		ActivityController<PushPopup> controller = Robolectric.buildActivity(PushPopup.class,
				new Intent().putExtra("extra_push_data", pushData)).setup();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one fragment must exist after recreate, so the restored dialog is not shown a
		// second time.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
		assertEquals("이벤트 안내", ((TextView) dialog().findViewById(R.id.tv_push_title)).getText().toString());
		dialog().findViewById(R.id.btn_close).performClick();
		assertTrue(controller.get().isFinishing());
	}
}
