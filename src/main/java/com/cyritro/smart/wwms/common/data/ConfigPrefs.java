/*
 * Stores app settings in private SharedPreferences: the CONFIG file for most settings and the
 * REFERER file for the auth value. Every key is passed through CommonUtil.encodeBase64 before use,
 * and each public method forwards to one private reader or writer. writeInt, writeBoolean and
 * writeEncodedString encode the value, and their readers decode it. writeString stores the value
 * as given and readString returns it unchanged, so mixing kinds for one key gives undecoded text.
 * Writes use commit, which saves before returning.
 */
package com.cyritro.smart.wwms.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyritro.smart.wwms.common.util.CommonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ConfigPrefs {
    /**
     * Returns the stored number or defaultValue, comparing the default as text. A missing key
     * yields the default's string form, which is parsed without decoding, e.g. default 0 gives "0"
     * and then 0. Any other stored text is decoded first. Any failure, including a non-numeric
     * value, returns 0 rather than defaultValue, so default 5 with an unreadable entry gives 0.
     */
    private static int readInt(Context context, String spName, String key,
                               int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        int cnt = 0;
        try {
            String strDef = String.valueOf(defaultValue);
            String value = sp.getString(CommonUtil.encodeBase64(key), strDef);
            if (!value.equals(strDef)) {
                value = CommonUtil.decodeBase64(value);
            }
            cnt = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cnt;
    }

    // 키만 인코딩하고 값은 저장된 그대로 읽는다.
    private static String readString(Context context, String spName, String key,
                                     String defaultValue) {
        // If encoding the key fails, the result is this empty string, not defaultValue.
        String rtnval = "";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sp != null) {
            try {
                rtnval = sp.getString(CommonUtil.encodeBase64(key), defaultValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return rtnval;
    }

    public static void setBadgeCount(Context context, int count) {
        writeInt(context, CONFIG, KEY_BADGE_COUNT, count);
    }

    /**
     * Returns 0 both when no count is stored and when the stored text cannot be read.
     */
    public static int getBadgeCount(Context context) {
        return readInt(context, CONFIG, KEY_BADGE_COUNT, 0);
    }

    /**
     * Separate preference file; only the auth value from setKeyAuth is kept here.
     */
    private static final String REFERER = "REFERER";
    /**
     * Main preference file holding every other setting, plus arbitrary keys written by saveValue.
     */
    private static final String CONFIG = "CONFIG";

    /**
     * The only value stored unencoded, through writeString. getGcmRegistrationId reads it the same
     * way and defaults to an empty string.
     */
    public static void setGcmRegistrationId(Context context, String registrationId) {
        writeString(context, CONFIG, KEY_GCM_REGISTRATION_ID, registrationId);
    }

    /**
     * Writes under any caller-supplied key in CONFIG with both key and value encoded. Read it back
     * with getConfigValue, which returns "" when the key is absent.
     */
    public static void saveValue(Context context, String key, String value) {
        writeEncodedString(context, CONFIG, key, value);
    }

    public static void setPushSoundEnabled(Context context, boolean enable) {
        writeBoolean(context, CONFIG, KEY_PUSH_SOUND_SETTING, enable);
    }

    /**
     * Defaults to true, so sound stays on until setPushSoundEnabled(false) has been saved.
     */
    public static boolean isPushSoundEnabled(Context context) {
        return readBoolean(context, CONFIG, KEY_PUSH_SOUND_SETTING, true);
    }

    private static final String KEY_PUSH_SOUND_SETTING = "push_sound_setting";

    /**
     * Same scheme as readInt: stored text equal to the default's "true" or "false" is used as is,
     * and anything else is decoded before parsing. Boolean.parseBoolean gives false for any text
     * other than "true" in any case. Any exception also gives false, whatever the default.
     */
    private static boolean readBoolean(Context context, String spName, String key,
                                       boolean defaultValue) {
        boolean b = false;
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        try {
            String b_str = String.valueOf(defaultValue);
            String enc_str = sp.getString(CommonUtil.encodeBase64(key), b_str);
            if (!enc_str.equals(b_str)) {
                enc_str = CommonUtil.decodeBase64(enc_str);
            }
            b = Boolean.parseBoolean(enc_str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    public static String getGcmRegistrationId(Context context) {
        return readString(context, CONFIG, KEY_GCM_REGISTRATION_ID, "");
    }

    public static String getConfigValue(Context context, String key) {
        return readEncodedString(context, CONFIG, key, "");
    }

    private static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";

    /**
     * Stores the number as encoded text, not as a SharedPreferences int, so only readInt can read
     * it back. If encoding throws, the editor commits with nothing put and the old value stays.
     */
    private static void writeInt(Context context, String spName, String key,
                                 int value) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(CommonUtil.encodeBase64(key),
                    CommonUtil.encodeBase64(String.valueOf(value)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        spe.commit();
    }

    private static final String KEY_BADGE_COUNT = "badgeCount";

    /**
     * Only the key is encoded. The value is stored exactly as given, matching readString, which
     * returns it without decoding.
     */
    private static void writeString(Context context, String spName, String key,
                                    String value) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(CommonUtil.encodeBase64(key), value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        spe.commit();
    }

    /**
     * Stores "true" or "false" as encoded text, which readBoolean decodes back.
     */
    private static void writeBoolean(Context context, String spName, String key, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(CommonUtil.encodeBase64(key),
                    CommonUtil.encodeBase64(String.valueOf(b)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        spe.commit();
    }

    public static void setUnknownSourceCheckNotShow(Context context, boolean notShow) {
        writeBoolean(context, CONFIG, UNKNOWN_SOURCE_CHECK_NOT_SHOW, notShow);
    }

    public static boolean isUnknownSourceCheckNotShow(Context context) {
        return readBoolean(context, CONFIG, UNKNOWN_SOURCE_CHECK_NOT_SHOW, false);
    }

    public static void setBeforeAppVersionName(Context context, String versionName) {
        writeEncodedString(context, CONFIG, BEFORE_APP_VERSION_NAME, versionName);
    }

    private static final String UNKNOWN_SOURCE_CHECK_NOT_SHOW = "unknown_source_check_not_show";

    /**
     * A missing key returns defaultValue untouched, and any other stored text is decoded. If
     * decoding throws an IOException, the raw stored text is returned, because rtnval was assigned
     * before the decode failed. If encoding the key fails, the result is "".
     */
    private static String readEncodedString(Context context, String spName, String key,
                                            String defaultValue) {
        String rtnval = "";
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sp != null) {
            try {
                rtnval = sp.getString(CommonUtil.encodeBase64(key), defaultValue);
                if (rtnval != null && !rtnval.equals(defaultValue)) {
                    rtnval = CommonUtil.decodeBase64(rtnval);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rtnval;
    }

    public static void setHasShownAppGuide(Context context, boolean hasShown) {
        writeBoolean(context, CONFIG, HAS_SHOWN_APP_GUIDE, hasShown);
    }

    public static boolean isHasShownAppGuide(Context context) {
        return readBoolean(context, CONFIG, HAS_SHOWN_APP_GUIDE, false);
    }

    private static final String HAS_SHOWN_APP_GUIDE = "has_shown_app_guide";

    /**
     * Stores the string as given, encoded; no date format is checked or parsed here.
     */
    public static void setKeyPinNumberDate(Context context, String date) {
        writeEncodedString(context, CONFIG, KEY_PIN_NUMBER_DATE, date);
    }

    /**
     * Encodes both key and value; readEncodedString reads the value back as text.
     */
    private static void writeEncodedString(Context context, String spName, String key,
                                           String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(CommonUtil.encodeBase64(key), CommonUtil.encodeBase64(value));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        spe.commit();
    }

    public static void setSoftKeyboard(Context context, boolean softKeyboard) {
        writeBoolean(context, CONFIG, SOFT_KEYBOARD, softKeyboard);
    }

    public static String getBeforeAppVersionName(Context context) {
        return readEncodedString(context, CONFIG, BEFORE_APP_VERSION_NAME, "");
    }

    public static void setAutoLogin(Context context, String joinYn) {
        writeEncodedString(context, CONFIG, AUTOLOGIN, joinYn);
    }

    private static final String BEFORE_APP_VERSION_NAME = "before_app_version_name";

    public static void setHasShownDayPushAgree(Context context, boolean hasShown) {
        writeBoolean(context, CONFIG, HAS_SHOWN_DAYPUSHAGREE, hasShown);
    }

    public static String getKeyPinNumberDate(Context context) {
        return readEncodedString(context, CONFIG, KEY_PIN_NUMBER_DATE, "");
    }

    private static final String KEY_PIN_NUMBER_DATE = "key_pin_number_date";

    private static final String SOFT_KEYBOARD = "softKeyboard";

    public static void setPushKeyAgree(Context context, String pushKeyAgree) {
        writeEncodedString(context, CONFIG, PUSHKEYAGREE, pushKeyAgree);

    }

    /**
     * Returns "9" while no value has been saved.
     */
    public static String getPushKeyAgree(Context context) {
        return readEncodedString(context, CONFIG, PUSHKEYAGREE, "9");

    }
    public static void setJoinYn(Context context, String joinYn) {
        writeEncodedString(context, CONFIG, JOINYN, joinYn);
    }

    private static final String AUTOLOGIN = "autoLogin";

    private static final String HAS_SHOWN_DAYPUSHAGREE ="has_shown_daypushagree";

    private static final String JOINYN = "joinYn";

    private static final String PUSHKEYAGREE = "pushKeyAgree";

    public static void setKeyPushAgreeDate(Context context, String date) {
        writeEncodedString(context, CONFIG, KEY_PUSHAGREE_DATE, date);
    }

    public static String getKeyPushAgreeDate(Context context) {
        return readEncodedString(context, CONFIG, KEY_PUSHAGREE_DATE, "");
    }

    public static void setKeyResentTime(Context context, String time) {
        writeEncodedString(context, CONFIG, KEY_RESENT_TIME, time);
    }


    public static void setMemberName(Context context, String memberName) {
        writeEncodedString(context, CONFIG, KEY_MEMBER_NAME, memberName);
    }

    public static boolean isHasShownDayPushAgree(Context context) {
        return readBoolean(context, CONFIG, HAS_SHOWN_DAYPUSHAGREE, false);
    }


    public static String getKeyResentTime(Context context) {
        return readEncodedString(context, CONFIG, KEY_RESENT_TIME, "");
    }
    public static void setKeyFirstYn(Context context, String joinYn) {
        writeEncodedString(context, CONFIG, KEY_FIRST_YN, joinYn);
    }

    public static String getMemberName(Context context) {
        return readEncodedString(context, CONFIG, KEY_MEMBER_NAME, "");
    }

    /**
     * Returns "Y" until setKeyFirstYn stores another value.
     */
    public static String getKeyFirstYn(Context context) {
        return readEncodedString(context, CONFIG, KEY_FIRST_YN, "Y");
    }

    private static final String KEY_PUSHAGREE_DATE = "key_pushagree_date";

    private static final String KEY_RESENT_TIME = "key_resent_time";

    /**
     * Goes to the REFERER file, not CONFIG, so it must be read with getKeyAuth rather than
     * getConfigValue.
     */
    public static void setKeyAuth(Context context, String auth) {
        writeEncodedString(context, REFERER, KEY_AUTH, auth);
    }

    private static final String KEY_MEMBER_NAME = "key_member_name";

    private static final String KEY_FIRST_YN = "key_first_yn";

    public static String getKeyAuth(Context context) {
        return readEncodedString(context, REFERER, KEY_AUTH, "");
    }

    private static final String KEY_AUTH = "key_auth";

    public static String getSavedPhoneNumber(Context context) {
        return readEncodedString(context, CONFIG, KEY_SAVED_PHONE_NUMBER, "");
    }

    private static final String KEY_SAVED_PHONE_NUMBER = "key_saved_phone_number";

    public static void setHasHardwareKeys(Context context, boolean hasHardwareKeys) {
        writeBoolean(context, CONFIG, HAS_HARDWARE_KEYS, hasHardwareKeys);
    }

    private static final String HAS_HARDWARE_KEYS = "has_hardware_keys";

}
