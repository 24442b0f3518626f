/*
 * Static helpers for app identity and version, Base64 and hex text, launching other apps or their
 * store pages, clearing caches, hiding the keyboard, Google account lookup and detecting a static
 * Wi-Fi proxy. Most helpers catch their own exceptions and fall back to a default result.
 * launchAppPage and launchAppWithUri instead throw ActivityNotFoundException when the package has
 * no launcher activity. The proxy check reads framework fields by reflection through
 * getProxySettings and findField.
 */
package com.cyritro.smart.wwms.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import dorlato.codeguard.util.Base64Codec;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.AppInfo;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.popup.PopupListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;

public final class CommonUtil {
	/**
	 * From API 20 the proxy setting sits inside the private mIpConfiguration object; before that
	 * it is a public field on the configuration itself. Returns null when mIpConfiguration is
	 * absent or null; findField throws when the named field is missing.
	 */
	private static Object getProxySettings(WifiConfiguration wifiConfig) throws Exception {
		String fieldName = "proxySettings";
		Object obj = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			Field ipConfigField = findField(wifiConfig.getClass().getDeclaredFields(), "mIpConfiguration");
			if (ipConfigField != null) {
				ipConfigField.setAccessible(true);
				Object ipConfiguration = ipConfigField.get(wifiConfig);
				if (ipConfiguration != null) {
					// getFields sees only public fields, while getDeclaredFields above also sees
					// the private holder field.
					Field ps = findField(ipConfiguration.getClass().getFields(), fieldName);
					obj = ps.get(ipConfiguration);
				}
			}
		} else {
			Field ps = findField(wifiConfig.getClass().getFields(), fieldName);
			obj = ps.get(wifiConfig);
		}

		return obj;
	}

	/**
	 * Appends "_" and the version code to the app id: id "abc" with code 12 gives "abc_12". If the
	 * package lookup fails, the bare id is returned.
	 */
	public static String getAppVersionTag(Context context) {
		String versionTag = AppInstallChecker.getAppId(context);
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			versionTag += "_" + versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionTag;
	}

	/**
	 * Encodes the UTF-8 bytes of text; null gives an empty string.
	 */
	public static String encodeBase64(String text) throws UnsupportedEncodingException {
		String base64EncodedText = "";
		if(text != null) {
			base64EncodedText = Base64Codec.encode(text.getBytes("UTF-8"));
		}

		return base64EncodedText;
	}

	public static String toHex(byte[] data) {
		StringBuffer out = new StringBuffer();
		int i = 0;

		while (i < data.length) {
			// Adding 0x100 forces three hex digits, so substring(1) always keeps exactly two. Byte
			// 0x0A gives "10a" and then "0a"; byte -1 masks to 0xFF, giving "1ff" and then "ff".
			out.append(Integer.toHexString((0xFF & data[i]) + 0x100).substring(1));
			i++;
		}

		return out.toString();
	}

	public static boolean isHomePageUrl(String url)
	{
		// True when url starts with either configured base URL; url must not be null.
		return url.startsWith(ServerConfig.wooriMbrUrl)
				|| url.startsWith(ServerConfig.appMainUrl);
	}

	/**
	 * Linear search by exact name that throws instead of returning null, so the failure message
	 * names the missing field.
	 */
	private static Field findField(Field[] fields, String name) throws Exception {
		Field field = null;

		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			if (field.getName().equals(name))
				break;

			field = null;
		}

		if (field == null)
			throw new Exception(name + " field not found!");

		return field;
	}

	public static void hideInputMethod(Activity activity) {
		if (activity == null) {
			LogUtil.debug("UIUtil", "hideInputMethod() invalid activity");
			return;
		}

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			// With no focused view there is no window token to pass, so the keyboard is left as it
			// is.
			View focusView = activity.getCurrentFocus();
			if (focusView != null)
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Resolves the package's launcher activity, then starts it by explicit component in a new task
	 * with RESET_TASK_IF_NEEDED and CLEAR_TOP. A given pageInfo travels as JSON in
	 * extra_page_move_action. Throws ActivityNotFoundException when no launcher activity resolves.
	 */
	public static void launchAppPage(Context context, String appPackage, PageInfo pageInfo) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setPackage(appPackage);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new ActivityNotFoundException();
		ComponentName cn = new ComponentName(appPackage, info.activityInfo.name);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(cn);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(pageInfo != null) {
			try {
				// If toJson fails, only the extra is skipped; the app is still launched.
				launch.putExtra("extra_page_move_action", pageInfo.toJson());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		context.startActivity(launch);
	}

	/**
	 * Same launch as launchAppPage, but the target is passed as the Intent's data URI instead of a
	 * JSON extra.
	 */
	public static void launchAppWithUri(Context context, String appPackage, String launchActionUri) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setPackage(appPackage);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new ActivityNotFoundException();
		ComponentName cn = new ComponentName(appPackage, info.activityInfo.name);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(cn);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(launchActionUri != null) {
			launch.setData(Uri.parse(launchActionUri));
		}

		context.startActivity(launch);
	}

	/**
	 * Launches the app when it is installed. Otherwise it shows a confirm dialog carrying
	 * appInfo's store message and store URL.
	 */
	public static void launchAppOrStore(BaseActivity activity, AppInfo appInfo, PageInfo pageInfo, PopupListener listener) {
		if(AppInstallChecker.isInstalled(activity, appInfo.appPackage)) {
			launchAppPage(activity, appInfo.appPackage, pageInfo);
		} else {
			String storeUrl = appInfo.storeUrl;
			String storeMessage = appInfo.storeMessage;
			showConfirmDialog(activity, storeUrl, storeMessage);
		}
	}

    public static void showConfirmDialog(Context context, String storeUrl, String message) {
		// OpenUrlListener opens storeUrl only when the dialog reports result -1.
		AlertDialogHelper.showConfirm(context, message, new OpenUrlListener(storeUrl, context));
	}

    /**
     * Deletes every file under dir, recursing into subdirectories, and uses the cache directory
     * when dir is null; the directories themselves are kept. Any exception, such as listFiles
     * returning null, stops that level of the walk and is printed.
     */
    public static void clearDirectory(File dir, Context context) {
		if(dir == null)
			dir = context.getCacheDir();

		if(dir != null) {
			try {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						clearDirectory(files[i], context);
					else
						files[i].delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the package has an activity answering the launcher intent, so an installed app
	 * with no launcher entry counts as not installed.
	 */
	public static boolean isAppInstalled(Context context, String appPackage) {
		boolean isInstalled = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setPackage(appPackage);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

		if (info != null) {
			isInstalled = true;
		}

		return isInstalled;
	}

	public static byte[] randomBytes() {
		byte[] toReturn = new byte[16];
		for (int i = 0; i < 16; i++) {
			toReturn[i] = (byte) (Math.random() * 128); // Range 0 ~ 127
		}
		return toReturn;
	}

	public static String getAppName(Context context) {
		String appCategory = "";
		appCategory = context.getString(R.string.codeguard_app_name);
		return appCategory;
	}

	/**
	 * Builds the string with the platform default charset; null input gives an empty string.
	 */
	public static String decodeBase64(String base64EncodedString) throws IOException {
		String decodedBase64String = "";
		if(base64EncodedString != null) {
			decodedBase64String = new String(Base64Codec.decode(base64EncodedString));
		}

		return decodedBase64String;
	}

	public static String getAppCategory(Context context) {
		String appCategory = "";
		appCategory = context.getString(R.string.codeguard_category);
		return appCategory;
	}

    /**
     * Stores the current versionName, which hasVersionChanged later compares against.
     */
    public static void saveAppVersion(Context context) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ConfigPrefs.setBeforeAppVersionName(context, packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the stored name differs from the installed versionName, for example stored "1.0"
	 * against installed "1.1". Any failure, including a null stored value, yields false.
	 */
	public static boolean hasVersionChanged(Context context) {
		PackageInfo packageInfo = null;
		boolean versionDiff = false;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null) {
				final String strBeforePrevVer = ConfigPrefs.getBeforeAppVersionName(context);

				if (!strBeforePrevVer.equals(packageInfo.versionName)) {
					versionDiff = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionDiff;
	}

	public static void clearWebViewCache(Context context) {
		// A WebView is created only so clearCache(true) can be called, which also removes cached
		// disk files. The two named databases are then deleted from the app's storage.
		WebView wv = new WebView(context);
		wv.clearCache(true);
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	public static String getGoogleAccount(Context context) {
		String googleMailAccount = "";

		AccountManager mAccountManager = AccountManager.get(context);
		Account[] accounts = mAccountManager.getAccountsByType("com.google");

		if(accounts.length > 0) {
			String mail = "";
			for(int i = 0; i < accounts.length; i++) {
				// Gmail 계정을 우선 사용하고, 없으면 첫 번째 계정을 사용한다.
				String gmailDomain  = "@gmail.com";
				int    resultIdx    = accounts[i].name.indexOf(gmailDomain);

				if(resultIdx > -1) {
					mail = accounts[i].name;
					break;
				}
			}

			if(mail.isEmpty()) {
				mail = accounts[0].name;
			}
			googleMailAccount = mail;
		}
		LogUtil.debug("UTIL", "googleMailAccount - " + googleMailAccount);
		return googleMailAccount;
	}

    /**
     * True only when Wi-Fi is connected and the saved configuration whose SSID matches the current
     * one has a STATIC proxy. Quotes are stripped from both SSIDs so quoted and unquoted forms
     * compare equal.
     */
    public static boolean isStaticProxyOnWifi(Context context) {
		boolean isStaticProxyOnWifi = false;

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(networkInfo.isConnected()) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			if (configuredNetworks != null) {
				for (WifiConfiguration network : configuredNetworks) {
					String ssid = network.SSID.replace("\"", "");
					String connectedSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
					if (ssid.equals(connectedSSID)) {
						Object obj = null;
						try {
							obj = getProxySettings(network);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (obj != null) {
							// The framework enum is compared by ordinal, so ProxyType must list
							// its constants in the same order.
							if (((Enum)obj).ordinal() == ProxyType.STATIC.ordinal()) {
								isStaticProxyOnWifi = true;
							}
						}
						// Stops at the first SSID match, even if reading its proxy setting failed.
						break;
					}
				}
			}
		}

		return isStaticProxyOnWifi;
	}
}
