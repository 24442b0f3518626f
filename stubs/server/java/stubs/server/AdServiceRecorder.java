/*
 * Stand-in recorder of the ad and analytics services (IGAWorks, TNK, Quatavo), whose servers cannot be had.
 * Their stand-in SDKs (stubs/java) report each call to the device log under the tag "AdService"; this
 * recorder reads those reports back, oldest first.
 */
package stubs.server;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

public final class AdServiceRecorder {

	private AdServiceRecorder() {
	}

	public static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdService")) {
			if (item.type == Log.INFO) {
				calls.add(item.msg);
			}
		}
		return calls;
	}
}
