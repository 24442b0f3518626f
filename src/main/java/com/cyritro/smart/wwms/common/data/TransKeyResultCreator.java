/*
 * Parcelable.Creator for TransKeyResult: createFromParcel hands the Parcel to TransKeyResult's
 * Parcel constructor, and newArray returns an array of the requested size with all slots null.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

class TransKeyResultCreator implements Parcelable.Creator<TransKeyResult> {
    TransKeyResultCreator() {
    }

    public TransKeyResult createTransKeyResult(Parcel parcl) {
        return new TransKeyResult(parcl);
    }

    public TransKeyResult[] newTransKeyResultArray(int size) {
        return new TransKeyResult[size];
    }

    @Override
    public TransKeyResult createFromParcel(Parcel parcel) {
        return createTransKeyResult(parcel);
    }

    @Override
    public TransKeyResult[] newArray(int size) {
        return newTransKeyResultArray(size);
    }
}
