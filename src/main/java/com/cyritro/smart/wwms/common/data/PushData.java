/*
 * Carries a push message as a Parcelable: a numeric type, a title, a message and a ';'-separated
 * rawValues string that getValues splits into values. isKnownType checks a type against a fixed
 * set of codes.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class PushData implements Parcelable { //푸시 데이터
    public int type;
    public String title;
    public String message;
    public String rawValues;
    public String[] values;

    public PushData() {
    }

    public PushData(Parcel parcl) {
        this.type = parcl.readInt();
        this.title = parcl.readString();
        this.message = parcl.readString();
        this.rawValues = parcl.readString();
        this.values = parcl.createStringArray();
    }

    /**
     * The nine accepted type codes; any other code makes isKnownType return false.
     */
    private static final Set<Integer> pushTypes = new HashSet<Integer>();

    static {
        pushTypes.add(11);
        pushTypes.add(12);
        pushTypes.add(13);
        pushTypes.add(61);
        pushTypes.add(62);
        pushTypes.add(63);
        pushTypes.add(64);
        pushTypes.add(71);
        pushTypes.add(81);
    }
    public static boolean isKnownType(int type) {
        return pushTypes.contains(type);
    }

    /**
     * Rebuilds values from rawValues on every call and overwrites the field, so a value set
     * directly is replaced. Trailing empty entries are kept: "A;B;;" gives ["A", "B", "", ""].
     */
    public String[] getValues() {
        String tmp;
        if (rawValues == null) {
            values = null;
        } else {
            tmp = rawValues;
            // When rawValues ends with the character 0x12, a ';' is appended so the split yields
            // one more empty entry. For example, "A;B" followed by that character gives three
            // entries, the last one empty.
            if (tmp.endsWith(String.valueOf('\u0012'))) {
                tmp += ';';
            }
            values = tmp.split(";", -1);
        }
        return values;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcl, int flags) {
        parcl.writeInt(this.type);
        parcl.writeString(this.title);
        parcl.writeString(this.message);
        parcl.writeString(this.rawValues);
        // values is written as currently held. It is null or out of date unless getValues ran
        // after rawValues last changed.
        parcl.writeStringArray(this.values);
    }

    public static final Creator<PushData> CREATOR = new PushDataCreator();
}
