/*
 * Parcelable.Creator for PushData: createFromParcel rebuilds one through PushData's Parcel
 * constructor, and newArray returns an array of the given size with every slot null.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

class PushDataCreator implements Parcelable.Creator<PushData> {
    PushDataCreator() {
    }

    public PushData createPushData(Parcel parcl) {
        return new PushData(parcl);
    }

    public PushData[] newPushDataArray(int size) {
        return new PushData[size];
    }

    @Override
    public PushData createFromParcel(Parcel parcel) {
        return this.createPushData(parcel);
    }

    @Override
    public PushData[] newArray(int size) {
        return this.newPushDataArray(size);
    }
}
