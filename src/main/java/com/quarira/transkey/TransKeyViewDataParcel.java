/*
 * Carries keyboard view settings across a Parcel: writeToParcel emits every instance field in a
 * fixed sequence, and CREATOR, built by TransKeyViewDataParcelCreator, rebuilds instances. A
 * Parcel stores values one after another with no field names, so the reads must follow this exact
 * order and these exact types. The write order differs from the declaration order; for example,
 * posY comes after hint.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances from a
     * Parcel.
     */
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
    /**
     * Starts with two null slots; writeStringArray stores the array length first, so the reader
     * gets back whatever length was set.
     */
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
        // Zero means no file descriptors are among the written contents.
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
        // Each flag is written as a one-element boolean array, so the reader needs one
        // boolean-array read per flag, not a single int or byte read.
        parcel.writeBooleanArray(new boolean[] {hasCustomLayout});
        parcel.writeBooleanArray(new boolean[] {clearOnFail});
        parcel.writeBooleanArray(new boolean[] {fullScreen});
        parcel.writeString(tag);
        parcel.writeString(title);
        parcel.writeString(hint);
        parcel.writeInt(posY);
        parcel.writeInt(cursorPos);
        parcel.writeInt(flags);
        parcel.writeInt(layoutId);
        parcel.writeInt(textColor);
        parcel.writeBooleanArray(new boolean[] {secure});
        parcel.writeBooleanArray(new boolean[] {shuffled});
        parcel.writeString(token);
        parcel.writeInt(retryCount);
        parcel.writeBooleanArray(new boolean[] {autoClose});
        parcel.writeInt(timeout);
        parcel.writeInt(index);
        parcel.writeBooleanArray(new boolean[] {showHelp});
        parcel.writeBooleanArray(new boolean[] {vibrate});
        parcel.writeBooleanArray(new boolean[] {landscape});
        parcel.writeInt(orientation);
        parcel.writeBooleanArray(new boolean[] {enabled});
        parcel.writeString(callbackUrl);
    }
}
