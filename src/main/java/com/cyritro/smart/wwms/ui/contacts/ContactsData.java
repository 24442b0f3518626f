/*
 * One contact row: a name, a phone number, the item's position in the full list, and a selected
 * flag. Equality and hashCode use only name and phone, which lets ContactsPick drop repeated
 * entries. Only name and phone travel through a Parcel.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyritro.smart.wwms.common.util.LogUtil;

public class ContactsData implements Parcelable {
    public static final Creator<ContactsData> CREATOR = new ContactsDataCreator();
    private int index;
    private String name;
    private String phone;
    private boolean selected = false;

    /**
     * A restored item has index 0 and is unselected, because the parcel holds only the name and
     * the phone number.
     */
    public ContactsData(Parcel src) {
        this.name = src.readString();
        this.phone = src.readString();
    }

    public ContactsData(String name, String phone, int index) {
        this.name = name;
        this.phone = phone;
        this.index = index;
        // Logs every created contact with its index, name and phone.
        LogUtil.debug("ContactsData", "[" + index + "]" + name + " : " + phone);
    }

    public int getIndex() {
        return this.index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Example: "010-1234-5678" becomes "01012345678".
     */
    public String getPlainPhone() {
        return this.phone.replaceAll("-", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactsData && TextUtils.equals(this.name, ((ContactsData) o).name) && TextUtils.equals(this.phone, ((ContactsData) o).phone);
    }

    @Override
    public int hashCode() {
        // Matches equals: items equal by name and phone produce the same concatenated string. Null
        // fields become "null" in the concatenation.
        return (this.name + this.phone).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
    }
}
