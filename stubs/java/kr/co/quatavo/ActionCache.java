// Stand-in for the Quatavo SDK's ActionCache (missing from the tree): a prefs-backed cache of the recommend
// app id and of whether the first launch was reported.
package kr.co.quatavo;

import android.content.Context;
import android.content.SharedPreferences;

class ActionCache {
	private final SharedPreferences prefs;

	ActionCache(Context context) {
		prefs = context.getSharedPreferences("QuatavoActionCache", 0);
	}

	String getRecommendAppId() {
		return prefs.getString("recommend_app_id", "");
	}

	void setRecommendAppId(String appId) {
		prefs.edit().putString("recommend_app_id", appId).commit();
	}

	boolean isFirstLaunchReported() {
		return prefs.getBoolean("first_launch_reported", false);
	}

	void setFirstLaunchReported() {
		prefs.edit().putBoolean("first_launch_reported", true).commit();
	}
}
