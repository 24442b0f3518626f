// Stand-in for the TNK Factory ad SDK's TnkSession (served by no registry): the action is reported to the
// log under the tag "AdService" for the ad-service recorder (stubs.server).
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

public class TnkSession {

	public static void actionCompleted(Context context) {
		Log.i("AdService", "TnkSession.actionCompleted");
	}
}
