// Stand-in for other apps installed on the simulated phone: a package with one activity that the
// launcher starts, or one that opens the VIEW links of a URL scheme (store, payment or card apps).
package stubs.server;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

public final class DeviceApps {

	private DeviceApps() {
	}

	/** Installs an app whose launcher activity is {@code pkg + ".Main"}. */
	public static ComponentName installLauncher(String pkg) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return install(pkg, filter);
	}

	/** Installs an app whose activity {@code pkg + ".Main"} opens VIEW links of the scheme. */
	public static ComponentName installViewer(String pkg, String scheme) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		return install(pkg, filter);
	}

	private static ComponentName install(String pkg, IntentFilter filter) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		pm.addIntentFilterForActivity(app, filter);
		return app;
	}
}
