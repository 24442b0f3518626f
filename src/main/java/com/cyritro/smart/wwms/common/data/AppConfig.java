/*
 * Keeps one process-wide configuration filled from the app's start-up JSON. loadFromBundle reads
 * that JSON from a Bundle and passes it to fromJson. fromJson writes into the single instance from
 * getInstance and rebuilds the map of other apps by id. getAppInfo and getInstallStatusJson then
 * read that shared instance, so they reflect whatever the latest fromJson call wrote.
 */
package com.cyritro.smart.wwms.common.data;

import android.content.Context;
import android.os.Bundle;

import com.cyritro.smart.common.util.AppInstallChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static AppConfig instance = null;

    public String linkPrefix;
    public String appId;
    public String appName;
    public String istoreUrl;
    public String ipackage;
    public String appVersion;
    public String minVersion;
    public String optionalUpdateDisplay;
    public String optionalUpdateMessage;
    public String updateMessage;
    public String installedFlag;
    public String storeUrl;
    public Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
    public String rawJson;

    private AppConfig() {
        this.linkPrefix = "LINK_QUICK_";
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object. Until fromJson runs, only linkPrefix and the empty appInfos map are set.
     */
    public static AppConfig getInstance() {
        synchronized (AppConfig.class) {
            if (instance == null) {
                instance = new AppConfig();
            }
        }
        return instance;
    }

    /**
     * Updates and returns the shared instance instead of a new object. A missing APP_NAME,
     * APP_VER, APP_MIN_VER or APP_UPDATE_MESSAGE throws JSONException, and fields written before
     * the throw keep their new values.
     */
    public static AppConfig fromJson(JSONObject jsonObj) throws JSONException {
        AppConfig self = getInstance();
        self.appId = "WWMS";
        self.appName = jsonObj.getString("APP_NAME");
        self.appVersion = jsonObj.getString("APP_VER");
        self.minVersion = jsonObj.getString("APP_MIN_VER");
        self.updateMessage = jsonObj.getString("APP_UPDATE_MESSAGE");
        self.optionalUpdateDisplay = jsonObj.optString("APP_O_UPDATE_DISPLAY");
        self.optionalUpdateMessage = jsonObj.optString("APP_O_UPDATE_MESSAGE");
        self.storeUrl = jsonObj.optString("WWMS_STORE_URL");
        if (jsonObj.optString("WWMS_ISTORE_URL") != null) {
            self.istoreUrl = jsonObj.optString("WWMS_ISTORE_URL");
        }
        if (jsonObj.optString("WWMS_IPACKAGE") != null) {
            self.ipackage = jsonObj.optString("WWMS_IPACKAGE");
        }
        // The other apps the pages may move to, by app id.
        self.appInfos.clear();
        JSONArray apps = jsonObj.optJSONArray("APP_LIST");
        // A missing APP_LIST leaves the map empty. An entry lacking APP_ID or APP_PACKAGE throws
        // after the earlier entries are already stored. A repeated APP_ID replaces the earlier
        // entry.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            AppInfo appInfo = new AppInfo();
            appInfo.appId = app.getString("APP_ID");
            appInfo.appPackage = app.getString("APP_PACKAGE");
            appInfo.storeUrl = app.optString("STORE_URL");
            appInfo.storeMessage = app.optString("STORE_MESSAGE");
            self.appInfos.put(appInfo.appId, appInfo);
        }
        self.rawJson = jsonObj.toString();
        return self;
    }

    public static void loadFromBundle(Bundle bundle) {
        String appConfig = bundle.getString("extra_starting_info");
        // Without extra_starting_info nothing changes. A parse failure is only printed, so callers
        // get no signal and may see a partly updated instance.
        if (appConfig != null) {
            try {
                fromJson(new JSONObject(appConfig));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The app of APP_LIST in the init data with this id, or null. */
    public AppInfo getAppInfo(final String appId) {
        return this.appInfos.get(appId);
    }

    public JSONObject getInstallStatusJson(Context context) throws JSONException {
        JSONObject root = new JSONObject();
        for (AppInfo appInfo : this.appInfos.values()) {
            // One key per app id, valued "T" when that app's package is installed and "F"
            // otherwise.
            root.put(appInfo.appId, AppInstallChecker.isInstalled(context, appInfo.appPackage) ? "T" : "F");
        }
        return root;
    }

    public boolean isInstalled() {
        return "T".equals(this.installedFlag);
    }
}
