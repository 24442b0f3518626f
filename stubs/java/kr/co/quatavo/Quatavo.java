// Stand-in for the Quatavo recommend SDK's entry class (missing from the tree). appFirstLaunched() runs once
// per install: it keeps the app id, fetches the advertising id and recommends if the install referrer named
// a nickname. The SDK's report host is not in the code, so recommend() hands its report to a plain stand-in
// of that ad service: the log under the tag "AdService", read by the ad-service recorder (stubs.server).
package kr.co.quatavo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Quatavo {
	private final Context context;
	private final String appId;

	public Quatavo(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public void appFirstLaunched() {
		ActionCache cache = new ActionCache(context);
		if (cache.isFirstLaunchReported())
			return;
		cache.setFirstLaunchReported();
		cache.setRecommendAppId(appId);
		Log.i("AdService", "Quatavo.appFirstLaunched appId=" + appId);
		AdvertisingIdHelper.updateAdId(context);
		if (!TextUtils.isEmpty(ReferrerReceiver.getRecommendNickname(context)))
			recommend();
	}

	public void recommend() {
		Log.i("AdService", "Quatavo.recommend appId=" + appId
				+ " nickname=" + ReferrerReceiver.getRecommendNickname(context)
				+ " path=" + ReferrerReceiver.getRecommendPath(context)
				+ " referrer=" + ReferrerReceiver.getReferrer(context)
				+ " androidId=" + DeviceManager.getAndroidId(context)
				+ " serial=" + DeviceManager.getSerial()
				+ " adId=" + AdvertisingIdHelper.getAdId()
				+ " limitAdTracking=" + AdvertisingIdHelper.isLimitAdTrackingEnabled());
	}
}
