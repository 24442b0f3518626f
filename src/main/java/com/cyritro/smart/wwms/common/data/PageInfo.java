/*
 * Describes a target page: its app id, URLs, request parameters and an action code that
 * NativePageLauncher derives from appUrl. Instances come from a URL, from an
 * ACTION_URL/ACTION_PARAM JSON object or from a Parcel. toJson writes the same JSON shape back,
 * without extras. The enabled flag decides what identifies a page in equals and hashCode. isOwnApp
 * compares appId with the id in the shared AppConfig.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.NativePageLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo implements Parcelable {
    public String actionUrl;
    public String appId;
    public String appUrl;
    public int actionCode;
    public boolean enabled;
    public String reqParam;
    public Bundle extras;

    public PageInfo() {
        appId = "WWMS";
    }

    public PageInfo(Parcel source) {
        this.actionUrl = source.readString();
        this.appId = source.readString();
        this.appUrl = source.readString();
        this.actionCode = source.readInt();
        this.enabled = source.readInt() != 0;
        this.reqParam = source.readString();
        this.extras = source.readBundle();
    }

    /**
     * A null url leaves the page disabled with actionCode 0. Any other url enables it, and its
     * code comes from NativePageLauncher.
     */
    public PageInfo(String url) {
        this();
        this.appUrl = url;
        if (this.appUrl != null) {
            this.enabled = true;
            this.actionCode = NativePageLauncher.getNativePageId(this.appUrl);
        }
    }

    /**
     * Skips the default constructor, so appId is null without ACTION_PARAM, and "" when APP_ID is
     * absent because optString returns "" for missing keys. An empty REQ_PARAM leaves reqParam
     * null. An empty APP_URL, ACTION_ACT or ACTION_ALL_ACCT leaves the page disabled with code 0.
     */
    public PageInfo(JSONObject jsonObj) {
        this.actionUrl = jsonObj.optString("ACTION_URL");
        JSONObject actionParam = jsonObj.optJSONObject("ACTION_PARAM");
        if (actionParam != null) {
            this.appId = actionParam.optString("APP_ID");
            JSONObject reqJson = actionParam.optJSONObject("REQ_PARAM");
            if (reqJson != null) {
                if (reqJson.length() > 0) {
                    this.reqParam = reqJson.toString();
                }
            }
            this.appUrl = actionParam.optString("APP_URL");
            if (this.appUrl.length() > 0) {
                if (!this.appUrl.equals("ACTION_ACT") && !this.appUrl.equals("ACTION_ALL_ACCT")) {
                    this.enabled = true;
                    this.actionCode = NativePageLauncher.getNativePageId(this.appUrl);
                } else {
                    this.enabled = false;
                }
            }
        }
    }

    /**
     * Throws JSONException when reqParam is not JSON object text.
     */
    public String toJson() throws JSONException {
        JSONObject actionParam = new JSONObject();
        JSONObject root = new JSONObject();
        actionParam.put("APP_ID", this.appId);
        // org.json drops a key whose value is null, so a null reqParam or appUrl is left out of
        // the output. reqParam goes out as the object the JSON constructor reads.
        actionParam.put("REQ_PARAM", this.reqParam != null ? new JSONObject(this.reqParam) : null);
        actionParam.put("APP_URL", this.appUrl);
        root.put("ACTION_PARAM", actionParam);
        root.put("ACTION_URL", this.actionUrl);
        return root.toString();
    }

    public boolean isDisabled() {
        return !this.enabled;
    }

    /**
     * True for an empty or null appId, for SMTCOM, or for AppConfig's id. That id is null until
     * fromJson has run, so before then a page with appId WWMS is not counted as its own.
     */
    public boolean isOwnApp() {
        String currentAppId = AppConfig.getInstance().appId;
        return TextUtils.isEmpty(this.appId) || this.appId.equals(currentAppId) || this.appId.equals("SMTCOM");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs equal appIds, null matching null, and the same enabled flag. Enabled pages then
     * compare by actionCode alone. Disabled ones compare by actionUrl and, when that is non-null,
     * also by reqParam, so two disabled pages with null actionUrl are equal whatever their
     * reqParam.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PageInfo)) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        PageInfo other = (PageInfo) obj;
        if (other.appId != null ? other.appId.equals(this.appId) : this.appId == null) {
            if (other.enabled != this.enabled) {
                return false;
            }
            if (this.enabled) {
                if (other.actionCode != this.actionCode) {
                    return false;
                }
                return true;
            } else if (other.actionUrl != null) {
                if (!other.actionUrl.equals(this.actionUrl)) {
                    return false;
                }
                if (other.reqParam != null) {
                    if (other.reqParam.equals(this.reqParam)) {
                        return true;
                    }
                    LogUtil.debug("PageInfo", "elapsed time=" + (System.currentTimeMillis() - startTime));
                    return false;
                } else if (this.reqParam == null) {
                    return true;
                } else {
                    return false;
                }
            } else if (this.actionUrl == null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Uses appId and, like equals, actionCode for enabled pages or actionUrl otherwise, so equal
     * pages hash alike. reqParam is left out.
     */
    @Override
    public int hashCode() {
        return (appId != null ? appId.hashCode() : 0) * 31 + (enabled ? actionCode : actionUrl != null ? actionUrl.hashCode() : 0);
    }

    /**
     * Write order must match the Parcel constructor's read order; enabled travels as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionUrl);
        dest.writeString(this.appId);
        dest.writeString(this.appUrl);
        dest.writeInt(this.actionCode);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.reqParam);
        dest.writeBundle(this.extras);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static final Creator<PageInfo> CREATOR = new PageInfoCreator();

}
