// Stand-in for Play services' GooglePlayServicesRepairableException (obfuscated com.google.android.gms.common.b).
package com.google.android.gms.common;

public class b extends Exception {
}
