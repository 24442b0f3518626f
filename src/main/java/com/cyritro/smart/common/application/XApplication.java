/*
 * Holds the needsRefresh flag in a static field, so every part of the process reads and writes one
 * shared value.
 */
package com.cyritro.smart.common.application;

import android.app.Application;

/** The app's Application. needsRefresh is set when the push registration id changes. */
public class XApplication extends Application {
	public static boolean needsRefresh;
}
