/*
 * Parcelable.Creator for PageInfo: createFromParcel rebuilds an instance through PageInfo's Parcel
 * constructor, and newArray returns an array of the given size with every slot null.
 */
package com.cyritro.smart.wwms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

class PageInfoCreator implements Parcelable.Creator<PageInfo> {
    PageInfoCreator() {
    }

    public PageInfo createPageInfo(Parcel parcl) {
        return new PageInfo(parcl);
    }

    public PageInfo[] newPageInfoArray(int size) {
        return new PageInfo[size];
    }

    @Override
    public PageInfo createFromParcel(Parcel parcel) {
        return this.createPageInfo(parcel);
    }

    @Override
    public PageInfo[] newArray(int size) {
        return this.newPageInfoArray(size);
    }
}
