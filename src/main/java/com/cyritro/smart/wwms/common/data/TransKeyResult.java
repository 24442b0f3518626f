/*
 * Parcelable holder of one keypad result, written field by field and read back in the same order.
 * It defines no ordering; seqNo is the link back to the input field it answers.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the secure keypad returned for one input field: the cipher text of the input, its
 * length and the keypad's error code (1 = OK), keyed by the field's seqNo. writeToParcel and
 * the Parcel constructor keep the same field order.
 */
public class TransKeyResult implements Parcelable {
    public int seqNo;
    public String cipherData;
    public int dataLength;
    public String dummyData;
    public int error;
    public String errorMessage;

    public TransKeyResult() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: int, string, int, string, int, string.
     */
    public TransKeyResult(Parcel source) {
        this.seqNo = source.readInt();
        this.cipherData = source.readString();
        this.dataLength = source.readInt();
        this.dummyData = source.readString();
        this.error = source.readInt();
        this.errorMessage = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.seqNo);
        dest.writeString(this.cipherData);
        dest.writeInt(this.dataLength);
        dest.writeString(this.dummyData);
        dest.writeInt(this.error);
        dest.writeString(this.errorMessage);
    }

    /**
     * Android finds this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<TransKeyResult> CREATOR = new TransKeyResultCreator();
}
