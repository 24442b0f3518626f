/*
 * Two display states. ServerConfig fixes its own value to SHOW.
 */
package com.cyritro.smart.wwms.common.config;

public enum DisplayMode {
	SHOW, HIDDEN,
}
