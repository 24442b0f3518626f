/*
 * The host's part for the stand-in antivirus app (see V3MobilePlusService): installs it on the
 * simulated device as a phone that has V3 Mobile Plus would hold it - the package entry and its
 * bindable service AppInterfaceService.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

public final class V3Installer {
	public static final String PACKAGE = "com.telsarix.v3mobileplus";

	private V3Installer() {
	}

	public static V3MobilePlusService install(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".interfaces.AppInterfaceService");
		V3MobilePlusService v3 = new V3MobilePlusService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, v3);
		return v3;
	}
}
