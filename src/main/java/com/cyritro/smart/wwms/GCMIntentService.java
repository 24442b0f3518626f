/*
 * Receives GCM push messages, parses them with PushClient, sends a receipt for each to the push
 * server, and turns known types into status-bar notifications. onMessage builds a PushData. It
 * either calls showNotification directly or, when the push carries an image URL, loads the bitmap
 * asynchronously and lets PushImageCallback call showNotification once the bitmap arrives.
 * showNotification picks a tap target by push type, raises the badge count stored in ConfigPrefs
 * and posts the notification. onRegistered stores the registration id and flags XApplication for a
 * refresh when the id has changed.
 */
package com.cyritro.smart.wwms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gcm.GCMBaseIntentService;
import com.tordedor.localpush.PushClient;
import com.cyritro.smart.common.application.XApplication;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PushData;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.MainActivity;

import java.util.Calendar;

/**
 * A gateway to receive push notifications from Android C2DM server with GCM
 * client library.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = GCMIntentService.class.getSimpleName();

	/**
	 * Set only in onRegistered, so it stays null until registration has run in this service
	 * instance.
	 */
	protected Context appContext;
  
	public GCMIntentService() {
		// GCM sender ID
		super("GCM_SENDER_ID");
	}

	/**
	 * Package-private so that PushImageCallback can call it. A null image gives a text-only
	 * notification. Any exception is printed and the notification is dropped.
	 */
	void showNotification(PushData pushData, Bitmap image) {
		try {
			Intent targetIntent = null;
			switch (pushData.type) {
				// Type 64 opens an app: values[4] names the package, and values[5] is the URL
				// opened when that package is not installed.
				case 64:
					String packageName = pushData.values[4];
					if (AppInstallChecker.isInstalled(this, packageName)) {
						targetIntent = new Intent(Intent.ACTION_MAIN);
						targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						targetIntent.setPackage(packageName);

						// The launcher activity is resolved so the intent can target its exact
						// component. A null result returns before the badge count or the
						// notification is touched.
						ResolveInfo ri = this.getPackageManager().resolveActivity(targetIntent, 0);
						if (ri == null) {
							LogUtil.warn(TAG, "Connot find resolveInfo for an installed package, package=" + packageName);
							return;
						}

						ComponentName cn = new ComponentName(packageName, ri.activityInfo.name);
						targetIntent = new Intent(Intent.ACTION_MAIN);
						targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						targetIntent.setComponent(cn);
						// Launches into a new or existing task of that app, resetting it if needed
						// and clearing activities above the target.
						targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else {
						targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.values[5]));
						targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					break;
				// Type 63 opens values[4] as a URI with ACTION_VIEW and no extra flags.
				case 63:
					targetIntent = new Intent(Intent.ACTION_VIEW);
					targetIntent.setData(Uri.parse(pushData.values[4]));
					break;
				default:
					// Any other known type opens MainActivity with the whole PushData under
					// extra_push_data. CLEAR_TOP with SINGLE_TOP lets a running MainActivity
					// receive it as a new intent instead of being recreated.
					targetIntent = new Intent(this, MainActivity.class);
					targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					targetIntent.putExtra("extra_push_data", pushData);
					break;
			}

			// 배지카운트 업데이트
			int count = ConfigPrefs.getBadgeCount(this);
			// The count is saved before the notification is built, so a later exception still
			// leaves it one higher. Nothing in this class lowers it.
			count++;
			ConfigPrefs.setBadgeCount(this, count);

			final String BADGE_COUNT_UPDATE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";	// 배지카운트
			Intent intent2BadgeCount = new Intent(BADGE_COUNT_UPDATE_ACTION);
			intent2BadgeCount.putExtra("badge_count", count); 	//뱃지 숫자
			intent2BadgeCount.putExtra("badge_count_package_name", getPackageName());	//패키지명
			intent2BadgeCount.putExtra("badge_count_class_name", "com.cyritro.smart.wwms.ui.GateActivity");	//class명
			// The broadcast carries the new count, this package and the activity class whose icon
			// should show the count.
			sendBroadcast(intent2BadgeCount);

			// With a fixed request code and FLAG_CANCEL_CURRENT, a PendingIntent from an earlier
			// notification whose intent matches this one is cancelled and replaced.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 268435456,
					targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle(pushData.title);

			builder.setContentText(pushData.message);
			String uri = "android.resource://" + getPackageName() + "/"
					+ R.raw.push;
			builder.setSound(Uri.parse(uri));

			if (image != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.bigPicture(image);
				bigPictureStyle.setSummaryText(pushData.message);
				builder.setStyle(bigPictureStyle);
			}

			// Minimum priority keeps the notification low in the shade. Auto-cancel removes it
			// once tapped.
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
			builder.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);

			Notification notification = builder.build();

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Casting the millisecond clock to int keeps its low 32 bits. Each notification
			// therefore gets its own id and stacks, unless two are posted in the same millisecond.
			final int noticeId = (int) Calendar.getInstance().getTimeInMillis();

			notificationManager.notify(noticeId, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new PushClient on port 9022 is built for every incoming message.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// PushClient
		PushClient pc = new PushClient(context, "01", ServerConfig.pushHost,
				9022, "", "");

		String action = intent.getAction();
		// Only the GCM RECEIVE action is handled. Intents with any other action do nothing.
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

			try {
				// A message that fails to parse is printed and dropped, with no receipt.
				pc.parseMessage(intent.getExtras().getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// 리턴값 처리부
			String messageType = pc.getMessageType();
			String messageId = pc.getMessageId();
			String messageTitle = pc.getMessageTitle();
			String messageBody = pc.getMessageBody();
			String campaignId = pc.getCampaignId();
			String messageExtra = pc.getMessageExtra();
			String messageSound = pc.getMessageSound();
			String messageCount = pc.getMessageCount();

			LogUtil.debug(TAG, "onMessage pushType=" + messageType);
			LogUtil.debug(TAG, "onMessage dnis=" + messageId);
			LogUtil.debug(TAG, "onMessage title=" + messageTitle);
			LogUtil.debug(TAG, "onMessage message=" + messageBody);
			LogUtil.debug(TAG, "onMessage campaignId=" + campaignId);
			LogUtil.debug(TAG, "onMessage param1=" + messageExtra);
			LogUtil.debug(TAG, "onMessage param2=" + messageSound);
			LogUtil.debug(TAG, "onMessage readFlag=" + messageCount);

			// Receipt Send Module
			pc.sendLocalPushAck(ServerConfig.pushHost, 9022, campaignId);
			// The receipt has already gone out here, so unknown or unparsable types are
			// acknowledged but show nothing.
			try {
				// A non-numeric messageType throws NumberFormatException, which the catch below
				// prints.
				int type = Integer.parseInt(messageType);
				if (!PushData.isKnownType(type)) {
					LogUtil.info(TAG, "Unknown push type:" + type);
				} else {
					final PushData pushData = new PushData();
					pushData.type = type;
					pushData.title = messageTitle;
					pushData.message = messageBody;
					pushData.rawValues = messageExtra;
					// getValues is called before values is indexed. values[3] is then read as the
					// image URL.
					pushData.getValues();

					String imageUrl = pushData.values[3];
					// A null or empty URL posts a text-only notification at once.
					if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
						showNotification(pushData, null);
					} else {
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								getApplicationContext()).build();

						ImageLoader imageLoader = ImageLoader
								.getInstance();
						// The ImageLoader singleton is configured on the first image push only,
						// and later pushes reuse it.
						if (!imageLoader.isInited())
							imageLoader.init(config);

						// PushImageCallback overrides only onLoadingComplete, so a failed or
						// cancelled load posts no notification.
						imageLoader.loadImage(imageUrl, new PushImageCallback(this, pushData));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged, and nothing retries registration.
		LogUtil.warn(TAG, "onError, errorId=" + errorId);
	}

	@Override
	protected void onRegistered(final Context context, String registrationId) {
		LogUtil.debug(TAG, "onRegistered, registrationId=" + registrationId);

		appContext = context;

		// 단말 Token정보 업데이트
		String oldToken = ConfigPrefs.getGcmRegistrationId(context);
		// Read together with the old token before anything is saved.
		String keyAgree = ConfigPrefs.getPushKeyAgree(context);

		// A missing token counts as empty, so a first non-empty registration counts as changed.
		if (oldToken == null)
			oldToken = "";
		// The new id goes to the push server only when the stored agreement value is "9".
		if (keyAgree.equals("9")) {
			new PushClient(context, "01", ServerConfig.pushHost, 9022, "", "").gcmResponseRegister(context, registrationId, "");
		}

		// The old token was read before this save, so the comparison below sees the previous
		// value.
		ConfigPrefs.setGcmRegistrationId(context, registrationId);
		if (!oldToken.equals(registrationId)) {
			// Set only when the id differs. A repeat of the same id leaves the flag as it was.
			XApplication.needsRefresh = true;
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Only logs. No stored state is cleared on unregistration.
		LogUtil.debug(TAG, "onUnregistered, registrationId=" + registrationId);
	}

}
