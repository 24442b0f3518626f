/*
 * Keeps a row's check box and two text views so recycled rows skip view lookups.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {
    final ContactsAdapter adapter;
    CheckBox checkBox;
    TextView nameView;
    TextView numberView;

    ViewHolder(ContactsAdapter adapter) {
        this.adapter = adapter;
    }
}
