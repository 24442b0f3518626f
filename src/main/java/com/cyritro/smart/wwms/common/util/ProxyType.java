/*
 * Proxy kinds; CommonUtil compares the STATIC ordinal with the framework's proxy setting.
 */
package com.cyritro.smart.wwms.common.util;

public enum ProxyType {
	NONE, STATIC, UNASSIGNED, PAC
}
