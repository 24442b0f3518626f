/*
 * Holds server endpoints as public static strings that other code reads directly, such as pushHost
 * in GCMIntentService. Every value derives from currentMode through the private build helpers.
 * Most are a path appended to baseUrl, so baseUrl has to be rebuilt before the rest.
 */
package com.cyritro.smart.wwms.common.config;

import android.util.Log;

/**
 * Static URLs for the current ConnectMode. The static block builds them for REAL, and setMode
 * rebuilds them, so a value read before setMode keeps the old host.
 */
public final class ServerConfig {

	/**
	 * resetMode returns to this mode.
	 */
	private final static ConnectMode defaultMode = ConnectMode.REAL;
	/**
	 * Read by every build helper, so it must hold the new mode before they run.
	 */
	private static ConnectMode currentMode = defaultMode;
	/**
	 * Final, so getDisplayMode always returns SHOW.
	 */
	private final static DisplayMode displayMode = DisplayMode.SHOW;

	public static String baseUrl;		// 서버URL에서 공통부분을 저장할 변수
	public static String appUrl;
	public static String smtcomUrl;
	public static String pinLoginCheckUrl;
	public static String callMbrJoinUrl;
	public static String pushTokenInsertUrl;
	public static String checkDeviceInfoUrl;
	public static String checkDeviceInfo2Url;
	public static String wibDgServiceUrl;
	public static String baseUrlWithSlash;	// End에 slash를 포함한 BaseUrl정보
	/**
	 * A bare host name without a scheme. GCMIntentService pairs it with port 9022.
	 */
	public static String pushHost;

	public static String reflectionUrl;
	public static String wooriMbrUrl;
	public static String appMainUrl;
	/**
	 * A relative path that does not depend on the mode, so setMode leaves it alone.
	 */
	public static String appMainPath;
	public static String appMenuUrl;
	
	static {
			// baseUrl comes first because the path URLs below concatenate it. appUrl must be set
			// before the URLs built from it.
			baseUrl = buildBaseUrl();
			appUrl = baseUrl;
		smtcomUrl = buildSmtcomUrl();

			pinLoginCheckUrl = baseUrl+"/pinLoginCheck.do";

			callMbrJoinUrl = baseUrl+"/callMbrJoin.do";
			pushTokenInsertUrl= baseUrl+"/pushTokenInsert.do";
			checkDeviceInfoUrl= baseUrl+"/checkDeviceInfo.do";
			checkDeviceInfo2Url= baseUrl+"/checkDeviceInfo2.do";
			wibDgServiceUrl = baseUrl+"/wib/DGService";
			baseUrlWithSlash = buildBaseUrlWithSlash();
			pushHost = buildPushHost();
			reflectionUrl = baseUrl+"/nmp/services/reflection";
			wooriMbrUrl = appUrl+ "/wooriMbr.do";
			appMainUrl = appUrl+ "/appmain.do";
			appMainPath="/appmain.do";
			appMenuUrl = appUrl+ "/appmenu.do";

	}
	
	/**
	 * Rebuilds every URL for REAL.
	 */
	public static void resetMode() {
		setMode(defaultMode);
	}

	/**
	 * Both switch branches assign the same expressions, so TEST and REAL URLs differ only through
	 * baseUrl. The assignments after the switch run for either mode.
	 */
	public static void setMode(ConnectMode mode) {
		ServerConfig.currentMode = mode;
		
			ServerConfig.baseUrl = buildBaseUrl();
			
			Log.d("CURRENT_CONNECT_MODE", "*CURRENT_CONNECT_MODE[" + currentMode + "]");
			switch (ServerConfig.currentMode) {
				case TEST:
					appUrl = baseUrl;
					wooriMbrUrl = appUrl+ "/wooriMbr.do";
					appMainUrl = appUrl+ "/appmain.do";
					appMenuUrl = appUrl+ "/appmenu.do";
					pinLoginCheckUrl = baseUrl+"/pinLoginCheck.do";
					checkDeviceInfoUrl= baseUrl+"/checkDeviceInfo.do";
					callMbrJoinUrl = baseUrl+"/callMbrJoin.do";
					pushTokenInsertUrl= baseUrl+"/pushTokenInsert.do";
					break;
				case REAL:
					appUrl = baseUrl;
					wooriMbrUrl = appUrl+ "/wooriMbr.do";
					appMainUrl = appUrl+ "/appmain.do";
					appMenuUrl = appUrl+ "/appmenu.do";
					pinLoginCheckUrl = baseUrl+"/pinLoginCheck.do";
					checkDeviceInfoUrl= baseUrl+"/checkDeviceInfo.do";
					callMbrJoinUrl = baseUrl+"/callMbrJoin.do";
					pushTokenInsertUrl= baseUrl+"/pushTokenInsert.do";
					break;
			}
			wibDgServiceUrl = baseUrl+"/wib/DGService";
			baseUrlWithSlash = buildBaseUrlWithSlash();
			pushHost = buildPushHost();
			smtcomUrl = buildSmtcomUrl();
			checkDeviceInfo2Url = baseUrl+"/checkDeviceInfo2.do";
			reflectionUrl = baseUrl+"/nmp/services/reflection";
	}

	public static ConnectMode getCurrentMode() {
		return currentMode;
	}
	
	public static DisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * Each build helper returns null for a mode missing from its switch. With only TEST and REAL
	 * declared, every mode is covered. For example, TEST makes pinLoginCheckUrl the test base
	 * followed by /pinLoginCheck.do.
	 */
	private static String buildBaseUrl() {
		String url = null;
		switch (currentMode) {
			case TEST:
				url = "https://test.portal.example";
				break;
			case REAL:
				url = "https://portal.example";
				break;
		}
		return url;
	}
	
	/**
	 * Gives baseUrl plus a trailing slash for each mode, kept in its own switch rather than
	 * derived from baseUrl.
	 */
	private static String buildBaseUrlWithSlash() {
		String url = null;
		switch (currentMode) {
			case TEST:
				url = "https://test.portal.example/";
				break;
			case REAL:
				url = "https://portal.example/"; 
				break;
		}
		return url;
	}

	/**
	 * Host names only, because PushClient receives the host and port separately.
	 */
	private static String buildPushHost() {
		String url = null;
		switch (currentMode) {
			case TEST:
				url = "notify-test.portal.example";
				break;
			case REAL:
				url = "notify.portal.example";
				break;
		}
		return url;
	}

	/**
	 * Sits on a different host from baseUrl, so it has its own switch instead of a path suffix.
	 */
	private static String buildSmtcomUrl() {
		String url = null;
		switch (currentMode) {
			case TEST:
				url = "https://test.finance.example/service/smtcomPM.json";
				break;
			case REAL:
				url = "https://finance.example/service/smtcomPM.json";
				break;
		}
		return url;
	}

}
