/*
 * Runs on the IntentService worker thread after ReferrerReceiver forwards the install referrer
 * intent to it. It sends a recommendation only when the stored referrer carries a nickname and
 * ActionCache holds a recommend app ID.
 */
package kr.co.quatavo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class QuatavoIntentService extends IntentService {
    private static final String LOG_TAG = "QuatavoSDK";

    public QuatavoIntentService() {
        // IntentService uses this name for its worker thread.
        super(QuatavoIntentService.class.getSimpleName());
    }

    private void doRecommend(Context context) {
        // Exceptions from ActionCache or Quatavo are caught and logged, so a failed recommendation
        // does not escape onHandleIntent.
        try {
            final ActionCache cache = new ActionCache(context);
            String recommendAppId = cache.getRecommendAppId();
            if (!TextUtils.isEmpty(recommendAppId)) {
                Quatavo quatavo = new Quatavo(context, recommendAppId);
                quatavo.recommend();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error=" + e.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // The intent's extras are ignored here. The nickname is read back from the referrer that
        // ReferrerReceiver stored before it started this service.
        String recommendNickname = ReferrerReceiver.getRecommendNickname(context);

        if (!TextUtils.isEmpty(recommendNickname)) {
            doRecommend(context);
        }
    }
}
