// Stand-in for Play services' GooglePlayServicesNotAvailableException (obfuscated com.google.android.gms.common.a).
package com.google.android.gms.common;

public class a extends Exception {
}
