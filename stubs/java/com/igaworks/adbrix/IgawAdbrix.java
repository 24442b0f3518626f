// Stand-in for the IGAWorks Adbrix analytics SDK (served by no registry): calls are reported to the log
// under the tag "AdService" for the ad-service recorder (stubs.server).
package com.igaworks.adbrix;

import android.util.Log;

public class IgawAdbrix {

	public static void retention(String activityName) {
		Log.i("AdService", "IgawAdbrix.retention " + activityName);
	}

	public static void retention(String activityName, String subActivityName) {
		Log.i("AdService", "IgawAdbrix.retention " + activityName + " " + subActivityName);
	}

	public static void firstTimeExperience(String activityName) {
		Log.i("AdService", "IgawAdbrix.firstTimeExperience " + activityName);
	}

	public static void firstTimeExperience(String activityName, String subActivityName) {
		Log.i("AdService", "IgawAdbrix.firstTimeExperience " + activityName + " " + subActivityName);
	}
}
