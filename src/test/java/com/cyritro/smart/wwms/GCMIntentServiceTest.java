package com.cyritro.smart.wwms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;


import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PushData;
import com.cyritro.smart.wwms.ui.MainActivity;
import com.tordedor.localpush.AnsiX923Padding;
import com.tordedor.localpush.SecondaryCodec;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalPushServer;
import stubs.server.DeviceApps;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GCMIntentService service;

	@Before
	public void setUp() throws Exception {
		LocalPushServer.start();
		LocalPushServer.reset();
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		LocalPushServer.stop();
	}

	private static PushData push(int type, String rawValues) {
		PushData pushData = new PushData();
		pushData.type = type;
		pushData.title = "적립 안내";
		pushData.message = "포인트가 적립되었습니다";
		pushData.rawValues = rawValues;
		pushData.getValues();
		return pushData;
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Intent tapIntent(PushData pushData) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		service.showNotification(pushData, null);
		return shadowOf(posted().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushIntentSendsReceiptAttemptButBlankDelimiterLeavesNoKnownType() throws Exception {
		// The GCM "msg" as PushClient decodes it: Base64 of the codec-encoded UTF-8 fields.
		String fields = "11\t2000\t적립 안내\t포인트가 적립되었습니다\tC01\ta;b;M01;;/mbr/alarm.do?id=1;\t\t";
		byte[] encoded = new SecondaryCodec().encrypt(fields.getBytes("UTF-8"), 0);
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("msg", Base64.encodeToString(encoded, Base64.NO_WRAP));

		service.onHandleIntent(intent);

		// The receipt connects to pushHost:9022, but getBytes("") (blank charset) stops the packet.
		assertEquals(-1, LocalPushServer.received(1).get(0).type);
		// split("") (blank delimiter) makes the type "1", which is no known type: nothing is posted.
		assertTrue(posted().isEmpty());
		assertEquals(0, ConfigPrefs.getBadgeCount(app));
	}

	@Test
	public void blockSizedMessageEndingInSmallByteDecodesWhole() throws Exception {
		// 16 bytes (one block, so nothing to pad) whose last byte, 1, reads like one byte of padding.
		byte[] fields = "11\t2000\tC001\t\t\t\u0001".getBytes("UTF-8");
		AnsiX923Padding padding = new AnsiX923Padding();

		assertArrayEquals(fields, padding.decryptBlock(padding.encryptBlock(fields, 0, 16), 0, 16));
	}

	@Test
	public void loadedPictureIsPostedWithTitleBodyAndBadge() {
		PushData pushData = push(11, "a;b;M01;http://portal.example/p.png;;");
		assertEquals(6, pushData.values.length);
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		new PushImageCallback(service, pushData).onLoadingComplete(pushData.values[3], null, picture);

		Notification notification = posted().get(0);
		assertEquals("적립 안내", shadowOf(notification).getContentTitle().toString());
		assertEquals("포인트가 적립되었습니다", shadowOf(notification).getContentText().toString());
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
		assertEquals(1, ConfigPrefs.getBadgeCount(app));
		Intent badge = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(1, badge.getIntExtra("badge_count", 0));
		assertEquals("com.cyritro.smart.wwms.ui.GateActivity", badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void tapOpensAppMarketUrlOrMainActivity() {
		Intent market = tapIntent(push(64, "a;b;M01;;com.example.shop;market://details?id=com.example.shop"));
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.shop", market.getDataString());

		ComponentName launcher = DeviceApps.installLauncher("com.example.shop");
		assertEquals(launcher, tapIntent(push(64, "a;b;M01;;com.example.shop;market://x")).getComponent());

		Intent view = tapIntent(push(63, "a;b;M01;;http://www.service.example/event;"));
		assertEquals("http://www.service.example/event", view.getDataString());

		Intent main = tapIntent(push(11, "a;b;M01;;/mbr/alarm.do?id=1;"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(11, ((PushData) main.getParcelableExtra("extra_push_data")).type);
	}
}
