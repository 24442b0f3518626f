/*
 * Two connection modes. ServerConfig chooses test or real hosts from the current one.
 */
package com.cyritro.smart.wwms.common.config;

public enum ConnectMode {
	TEST, REAL,
}
