/*
 * Parcelable, sortable value object: each field is written to a Parcel in a fixed order and read
 * back in that same order by the Parcel constructor. compareTo orders by seqNo alone, so a sort
 * gives the order of the input fields.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One secure-keypad input field (a KEYPADS entry of the keypad request JSON), handed from the
 * PIN screens and CommonWebFragment to the keypad activities. Sorted by seqNo. type is the row
 * kind: "P" (the default) is a secure input row, any other value a read-only label row.
 * writeToParcel and the Parcel constructor keep the same field order.
 */
public class TransKeyParam implements Parcelable, Comparable<TransKeyParam> {
    public int seqNo;
    public String secuType;
    /**
     * Only the no-argument constructor keeps this default; a parceled copy takes whatever type was
     * written, including null.
     */
    public String type = "P";
    public int randomNo;
    public String inputId;
    public int keypadType;
    public String label;
    public String labelValue;
    public String hint;
    public int minLength;
    public int maxLength;
    public int passwordMode;
    /**
     * Parcel has no single-boolean write here, so this field travels as an int (1 or 0).
     */
    public boolean showLengthLabel;

    public TransKeyParam() {
    }

    public TransKeyParam(Parcel source) {
        this.seqNo = source.readInt();
        this.secuType = source.readString();
        this.type = source.readString();
        this.randomNo = source.readInt();
        this.inputId = source.readString();
        this.keypadType = source.readInt();
        this.label = source.readString();
        this.labelValue = source.readString();
        this.hint = source.readString();
        this.minLength = source.readInt();
        this.maxLength = source.readInt();
        this.passwordMode = source.readInt();
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel writes.
        this.showLengthLabel = source.readInt() != 0;
    }

    @Override
    public int compareTo(TransKeyParam other) {
        // Integer.compare cannot overflow the way seqNo subtraction could: seqNo 2 against 10
        // gives a negative result, and equal seqNos give 0.
        return Integer.compare(this.seqNo, other.seqNo);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing, adding or reordering any write here needs the same change in the Parcel
        // constructor, or every later field reads the wrong bytes.
        dest.writeInt(this.seqNo);
        dest.writeString(this.secuType);
        dest.writeString(this.type);
        dest.writeInt(this.randomNo);
        dest.writeString(this.inputId);
        dest.writeInt(this.keypadType);
        dest.writeString(this.label);
        dest.writeString(this.labelValue);
        dest.writeString(this.hint);
        dest.writeInt(this.minLength);
        dest.writeInt(this.maxLength);
        dest.writeInt(this.passwordMode);
        dest.writeInt(this.showLengthLabel ? 1 : 0);
    }

    /**
     * Android finds this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<TransKeyParam> CREATOR = new TransKeyParamCreator();
}
