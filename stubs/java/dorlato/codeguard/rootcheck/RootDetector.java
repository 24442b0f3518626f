/*
 * Stand-in for dorlato.codeguard.rootcheck.RootDetector, the CodeGuard SDK's debugger and emulator
 * checks that CodeGuardTask applies to its token.
 */
package dorlato.codeguard.rootcheck;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

public class RootDetector {
	public static boolean isDebuggerAttached() {
		return Debug.isDebuggerConnected();
	}

	/** The usual marks of the SDK emulator images (generic builds, goldfish/ranchu hardware). */
	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE);
	}
}
