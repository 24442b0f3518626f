// Stand-in for the secure-keypad SDK's Parcelable creator of TransKeyViewDataParcel (missing from the
// tree): reads the fields in TransKeyViewDataParcel.writeToParcel's order.
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads each flag as the first entry of a boolean array, so the writer must use this exact field
 * order.
 */
class TransKeyViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {
    @Override
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        TransKeyViewDataParcel p = new TransKeyViewDataParcel();
        p.width = in.readInt();
        p.height = in.readInt();
        p.maxLength = in.readInt();
        p.posX = in.readInt();
        p.sessionId = in.readString();
        p.keyLabels = in.createStringArray();
        p.keyValue = in.readString();
        p.encryptedKeys = in.createByteArray();
        p.inputType = in.readInt();
        p.minLength = in.readInt();
        p.padding = in.readInt();
        p.hasCustomLayout = in.createBooleanArray()[0];
        p.clearOnFail = in.createBooleanArray()[0];
        p.fullScreen = in.createBooleanArray()[0];
        p.tag = in.readString();
        p.title = in.readString();
        p.hint = in.readString();
        p.posY = in.readInt();
        p.cursorPos = in.readInt();
        p.flags = in.readInt();
        p.layoutId = in.readInt();
        p.textColor = in.readInt();
        p.secure = in.createBooleanArray()[0];
        p.shuffled = in.createBooleanArray()[0];
        p.token = in.readString();
        p.retryCount = in.readInt();
        p.autoClose = in.createBooleanArray()[0];
        p.timeout = in.readInt();
        p.index = in.readInt();
        p.showHelp = in.createBooleanArray()[0];
        p.vibrate = in.createBooleanArray()[0];
        p.landscape = in.createBooleanArray()[0];
        p.orientation = in.readInt();
        p.enabled = in.createBooleanArray()[0];
        p.callbackUrl = in.readString();
        return p;
    }

    @Override
    public TransKeyViewDataParcel[] newArray(int size) {
        return new TransKeyViewDataParcel[size];
    }
}
