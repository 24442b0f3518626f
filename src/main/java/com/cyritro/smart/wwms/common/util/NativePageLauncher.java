/*
 * Maps action names found in PageInfo.appUrl to numeric native page ids and starts the matching
 * screen. startNativePage requires the page to be enabled and registered, then builds an Intent
 * for its id. Unless that page opts out, it pushes the PageInfo onto PageStack and tags the Intent
 * with the stack flag and the page id. Only id 31 builds an Intent here; other registered ids
 * return false.
 */
package com.cyritro.smart.wwms.common.util;

import android.content.Context;
import android.content.Intent;

import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.ui.login.PINLogin;

import java.util.HashMap;
import java.util.Map;

public class NativePageLauncher {
	private static final String TAG = NativePageLauncher.class.getSimpleName();
	private static final Map<String, Integer> nativePageIds = new HashMap<>();

	static {
		nativePageIds.put("ACTION_MANAGE_PHONE", 3);
		nativePageIds.put("ACTION_APP_LOGIN", 6);
		nativePageIds.put("ACTION_CONFIG", 14);
		nativePageIds.put("ACTION_CONFIG_INIT", 15);
		nativePageIds.put("ACTION_CONFIG_PUSH", 18);
		nativePageIds.put("ACTION_CONFIG_SNS", 19);
		nativePageIds.put("ACTION_CONFIG_DATA", 20);
		nativePageIds.put("ACTION_CONFIG_VER", 21);
		nativePageIds.put("ACTION_LOGIN_PIN", 31);
	}

	/**
	 * Returns -1 for an unregistered appUrl; HashMap accepts a null key, so a null appUrl simply
	 * misses.
	 */
	public static int getNativePageId(String appUrl) {
		Integer nativePageId = nativePageIds.get(appUrl);
		return (nativePageId == null) ? -1 : nativePageId.intValue();
	}

	public static boolean startNativePage(Context context, PageInfo info) {
		return startNativePage(context, info, false);
	}

	/**
	 * Returns true only when an activity was started. CLEAR_TOP is always set, and enableClearTop
	 * adds SINGLE_TOP so an existing instance is reused rather than recreated.
	 */
	public static boolean startNativePage(Context context, PageInfo info, boolean enableClearTop) {
		// 네이티브 페이지가 아니면 동작하지 않는다.
		if (!info.isEnabled()) {
			LogUtil.warn(TAG, "startNativePage, Not native page, actionURL=" + info.actionUrl);
			return false;
		}

		Integer nativePageId = nativePageIds.get(info.appUrl);
		// 등록안된 네이티브 Page ID이면 동작하지 않는다.
		if (nativePageId == null) {
			LogUtil.warn(TAG, "startNativePage, Unknown appURL=" + info.appUrl);
			return false;
		}

		Intent intent = null;
		boolean bAddPagedToStack = true;

		switch (nativePageId.intValue()) {
			case 31:
				intent = new Intent(context, PINLogin.class);
				intent.putExtra("extra_login_type", 102);
				String requestParam = info.reqParam;
				if((requestParam != null) && (requestParam.length() > 0))
					intent.putExtra("extra_login_json_param", requestParam);
				// The PIN login page is not pushed onto PageStack, so it also gets no stack
				// extras.
				bAddPagedToStack = false;
				break;
			default:
				break;
		}

		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (enableClearTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

			if (bAddPagedToStack) {
				PageStack.getInstance().push(info);

				// 페이지 스택을 하기 위해서는 extra_is_added_to_page_stack, extra_native_page_id 값이 필요하다.
				intent.putExtra("extra_is_added_to_page_stack", true);
				intent.putExtra("extra_native_page_id", nativePageId.intValue());
			}

			// info.extras are added last, so any key there overrides the stack and login extras
			// set above.
			if (info.extras != null) {
				intent.putExtras(info.extras);
			}

			context.startActivity(intent);
			return true;
		}

		return false;
	}
}
