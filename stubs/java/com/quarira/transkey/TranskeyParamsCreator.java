// Stand-in for the secure-keypad SDK's Parcelable creator of TranskeyParams (missing from the tree): reads
// the fields in TranskeyParams.writeToParcel's order.
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the fields strictly in writer order, with each flag as a one-element boolean array.
 */
class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {
    @Override
    public TranskeyParams createFromParcel(Parcel in) {
        TranskeyParams p = new TranskeyParams();
        p.minLength = in.readInt();
        p.maxRetries = in.readInt();
        p.userId = in.readString();
        p.maxLength = in.readInt();
        p.keyboardType = in.readInt();
        p.shuffle = in.createBooleanArray()[0];
        p.secureMode = in.createBooleanArray()[0];
        p.theme = in.readString();
        p.sessionKey = in.readString();
        p.keyboardName = in.readString();
        p.language = in.readString();
        p.delay = in.readInt();
        p.layoutMode = in.readInt();
        p.serverUrl = in.readString();
        return p;
    }

    @Override
    public TranskeyParams[] newArray(int size) {
        return new TranskeyParams[size];
    }
}
