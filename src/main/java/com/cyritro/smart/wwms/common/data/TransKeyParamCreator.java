/*
 * Parcelable.Creator for TransKeyParam: createFromParcel hands the Parcel to TransKeyParam's
 * Parcel constructor, and newArray returns an array of the requested size with all slots null.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

class TransKeyParamCreator implements Parcelable.Creator<TransKeyParam> {
    TransKeyParamCreator() {
    }

    public TransKeyParam createTransKeyParam(Parcel parcl) {
        return new TransKeyParam(parcl);
    }

    public TransKeyParam[] newTransKeyParamArray(int size) {
        return new TransKeyParam[size];
    }

    @Override
    public TransKeyParam createFromParcel(Parcel parcel) {
        return createTransKeyParam(parcel);
    }

    @Override
    public TransKeyParam[] newArray(int size) {
        return newTransKeyParamArray(size);
    }
}
