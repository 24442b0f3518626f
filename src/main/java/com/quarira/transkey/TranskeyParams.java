/*
 * Public keyboard configuration passed between components as a Parcelable. The constructor sets
 * the defaults, and writeToParcel writes each field once in its own order, which
 * TranskeyParamsCreator must read back in the same sequence.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable
{
    public static final Parcelable.Creator<TranskeyParams> CREATOR = new TranskeyParamsCreator();
    public int keyboardType;
    public boolean shuffle;
    public boolean secureMode;
    public int minLength;
    public int maxLength;
    public String theme;
    public String sessionKey;
    public String keyboardName;
    public int maxRetries;
    public String language;
    public int delay;
    public String serverUrl;
    public String userId;
    public int layoutMode;

    /**
     * Strings stay null; the length range defaults to 5 to 16, and the other numbers to 0 with the
     * flags false.
     */
    public TranskeyParams()
    {
        minLength = 5;
        maxRetries = 0;
        maxLength = 16;
        keyboardType = 0;
        shuffle = false;
        secureMode = false;
        delay = 0;
        layoutMode = 0;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int parcelFlags)
    {
        parcel.writeInt(minLength);
        parcel.writeInt(maxRetries);
        parcel.writeString(userId);
        parcel.writeInt(maxLength);
        parcel.writeInt(keyboardType);
        // Each flag is written as a one-element array, so it must be read back with a
        // boolean-array read.
        parcel.writeBooleanArray(new boolean[] {shuffle});
        parcel.writeBooleanArray(new boolean[] {secureMode});
        parcel.writeString(theme);
        parcel.writeString(sessionKey);
        parcel.writeString(keyboardName);
        parcel.writeString(language);
        parcel.writeInt(delay);
        parcel.writeInt(layoutMode);
        parcel.writeString(serverUrl);
    }
}
