// Stand-in for Play services' AdvertisingIdClient.Info (obfuscated com.google.android.gms.a.a.b):
// a() = getId, b() = isLimitAdTrackingEnabled.
package com.google.android.gms.a.a;

public final class b {
	private final String id;
	private final boolean limitAdTracking;

	b(String id, boolean limitAdTracking) {
		this.id = id;
		this.limitAdTracking = limitAdTracking;
	}

	public String a() {
		return id;
	}

	public boolean b() {
		return limitAdTracking;
	}
}
