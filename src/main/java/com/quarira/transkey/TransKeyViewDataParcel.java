package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{

    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new TransKeyViewDataParcelCreator();
    int width;
    int height;
    int maxLength;
    int posX;
    int posY;
    int cursorPos;
    String tag;
    String title = "";
    String hint = "";
    String sessionId;
    String keyLabels[] = new String[2];
    String keyValue = "";
    byte encryptedKeys[];
    int inputType;
    int minLength;
    int padding;
    boolean hasCustomLayout;
    boolean clearOnFail;
    boolean fullScreen;
    int flags;
    int layoutId;
    int textColor;
    boolean secure;
    boolean shuffled;
    String token = "";
    int retryCount;
    boolean autoClose;
    int timeout;
    int index;
    boolean showHelp;
    boolean vibrate;
    boolean landscape;
    boolean enabled;
    int orientation;
    String callbackUrl;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags)
    {
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(maxLength);
        parcel.writeInt(posX);
        parcel.writeString(sessionId);
        parcel.writeStringArray(keyLabels);
        parcel.writeString(keyValue);
        parcel.writeByteArray(encryptedKeys);
        parcel.writeInt(inputType);
        parcel.writeInt(minLength);
        parcel.writeInt(padding);
        boolean[] hasCustomLayoutArr =
        {
            hasCustomLayout
        };
        parcel.writeBooleanArray(hasCustomLayoutArr);
        boolean[] clearOnFailArr =
        {
            clearOnFail
        };
        parcel.writeBooleanArray(clearOnFailArr);
        boolean[] fullScreenArr =
        {
            fullScreen
        };
        parcel.writeBooleanArray(fullScreenArr);
        parcel.writeString(tag);
        parcel.writeString(title);
        parcel.writeString(hint);
        parcel.writeInt(posY);
        parcel.writeInt(cursorPos);
        parcel.writeInt(flags);
        parcel.writeInt(layoutId);
        parcel.writeInt(textColor);
        boolean[] secureArr =
        {
            secure
        };
        parcel.writeBooleanArray(secureArr);
        boolean[] shuffledArr =
        {
            shuffled
        };
        parcel.writeBooleanArray(shuffledArr);
        parcel.writeString(token);
        parcel.writeInt(retryCount);
        boolean[] autoCloseArr =
        {
            autoClose
        };
        parcel.writeBooleanArray(autoCloseArr);
        parcel.writeInt(timeout);
        parcel.writeInt(index);
        boolean[] showHelpArr =
        {
            showHelp
        };
        parcel.writeBooleanArray(showHelpArr);
        boolean[] vibrateArr =
        {
            vibrate
        };
        parcel.writeBooleanArray(vibrateArr);
        boolean[] landscapeArr =
        {
            landscape
        };
        parcel.writeBooleanArray(landscapeArr);
        parcel.writeInt(orientation);
        boolean[] enabledArr =
        {
            enabled
        };
        parcel.writeBooleanArray(enabledArr);
        parcel.writeString(callbackUrl);
    }
}
