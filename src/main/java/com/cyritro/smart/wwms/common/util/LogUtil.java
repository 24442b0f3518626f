/*
 * Gives debug, info, warn and error entry points. Each takes a tag and message (error also takes a
 * Throwable), returns an int and reads ServerConfig's current mode on every call; the utilities
 * here call them in place of the platform logger.
 */
package com.cyritro.smart.wwms.common.util;

import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;

public final class LogUtil {

	// Log output is disabled; every method only checks the mode and returns 0.
	public static int debug(String tag, String msg) {
		int nLog = 0;
		if(ServerConfig.getCurrentMode() == ConnectMode.REAL) {
		}

		return nLog;
	}

	public static int info(String tag, String msg) {
		int nLog = 0;
		if(ServerConfig.getCurrentMode() == ConnectMode.REAL) {
		}

		return nLog;
	}

	public static int error(String tag, String msg, Throwable e) {
		int nLog = 0;
		if(ServerConfig.getCurrentMode() == ConnectMode.REAL) {
		}

		return nLog;
	}

	public static int warn(String tag, String msg) {
		int nLog = 0;
		if(ServerConfig.getCurrentMode() == ConnectMode.REAL) {
		}

		return nLog;
	}
}
