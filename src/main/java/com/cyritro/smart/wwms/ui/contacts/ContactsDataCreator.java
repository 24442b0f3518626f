/*
 * Rebuilds ContactsData from a Parcel. The raw-typed interface methods delegate to typed helpers,
 * one that reads name and phone and one that allocates an array of the given size.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.os.Parcel;
import android.os.Parcelable;

class ContactsDataCreator implements Parcelable.Creator {
    ContactsDataCreator() {
    }

    public ContactsData createContacts(Parcel parcel) {
        return new ContactsData(parcel);
    }

    public ContactsData[] createArray(int size) {
        return new ContactsData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createContacts(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
