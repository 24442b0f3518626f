/*
 * Plain holder of four public text fields with no defaults, so each stays null until it is
 * assigned.
 */
package com.cyritro.smart.wwms.common.data;

/** One app AppConfig knows: its id, package, store URL and the message shown before the store opens. */
public class AppInfo {
	public String appId;
	public String appPackage;
	public String storeUrl;
	public String storeMessage;
}
