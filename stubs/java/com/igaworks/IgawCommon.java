// Stand-in for the IGAWorks SDK's IgawCommon (served by no registry). A plain ad service: each call is
// reported to the log under the tag "AdService", where the ad-service recorder (stubs.server) reads it.
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {

	public static void startApplication(Activity activity) {
		Log.i("AdService", "IgawCommon.startApplication");
	}

	public static void startSession(Activity activity) {
		Log.i("AdService", "IgawCommon.startSession");
	}

	public static void endSession() {
		Log.i("AdService", "IgawCommon.endSession");
	}

	public static void setUserId(String userId) {
		Log.i("AdService", "IgawCommon.setUserId " + userId);
	}

	public static void setAge(int age) {
		Log.i("AdService", "IgawCommon.setAge " + age);
	}

	public static void setGender(int gender) {
		Log.i("AdService", "IgawCommon.setGender " + gender);
	}
}
