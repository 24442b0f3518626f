/*
 * Lists picked-phone contacts with two lists: allContacts holds every contact, and visibleContacts
 * holds the rows shown for the current search. getCount and getView read only the visible list,
 * and ContactsFilter refills it. Both lists hold the same ContactsData objects, so a selection
 * flag set through either list is seen by both. release() must be the last call; afterwards
 * getCount returns 0.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;

import java.util.ArrayList;

public class ContactsAdapter extends ArrayAdapter<ContactsData> {
    /**
     * This is the list object passed to the constructor, not a copy, so release() also empties the
     * caller's list.
     */
    ArrayList<ContactsData> allContacts = null;
    private Context context;
    ContactsFilter filter = null;
    ArrayList<ContactsData> visibleContacts = null;

    public ContactsAdapter(Context context, ArrayList<ContactsData> items) {
        // No items are handed to ArrayAdapter; rows come only from the overridden getCount and
        // getView.
        super(context, R.layout.item_contacts_pick);
        if (items != null) {
            this.allContacts = items;
        } else {
            this.allContacts = new ArrayList<>();
        }
        this.visibleContacts = new ArrayList<>();
        // The visible list starts as a separate list holding every contact, so filtering it never
        // changes allContacts.
        this.visibleContacts.addAll(this.allContacts);
        this.context = context;
    }

    public void release() {
        this.filter = null;
        if (this.visibleContacts != null) {
            this.visibleContacts.clear();
        }
        if (this.allContacts != null) {
            this.allContacts.clear();
        }
        this.allContacts = null;
        this.visibleContacts = null;
    }

    /**
     * Maps the visible position back to the full list through getIndex(), so filtering does not
     * move the selection. The tapped row's check box shows the new state, which is returned.
     */
    public boolean toggleSelection(int position, View convertView) {
        boolean newVal;
        ContactsData visibleItem = this.visibleContacts.get(position);
        // Example: after a search, visible position 0 may hold the contact with index 7, and
        // allContacts.get(7) is that contact. This holds because each index was set to the item's
        // position in the full list.
        ContactsData orgItem = this.allContacts.get(visibleItem.getIndex());
        if (orgItem.isSelected()) {
            newVal = false;
        } else {
            newVal = true;
        }
        orgItem.setSelected(newVal);
        visibleItem.setSelected(newVal);
        ((ViewHolder) convertView.getTag()).checkBox.setChecked(newVal);
        return newVal;
    }

    public ArrayList<ContactsData> getAllContacts() {
        return this.allContacts;
    }

    /**
     * Scans the full list, so contacts hidden by the current search are still returned. Results
     * keep the full list's order.
     */
    public ArrayList<ContactsData> getSelectedContacts() {
        ArrayList<ContactsData> selectedList = new ArrayList<>();
        for (ContactsData data : getAllContacts()) {
            if (data.isSelected()) {
                selectedList.add(data);
            }
        }
        return selectedList;
    }

    @Override
    public int getCount() {
        // The null check covers calls made after release().
        return this.visibleContacts == null ? 0 : this.visibleContacts.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every search shares one filter.
        if (this.filter == null) {
            this.filter = new ContactsFilter(this);
        }
        return this.filter;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ContactsData data = this.visibleContacts.get(position);
        String name = data.getName();
        String phone = data.getPhone();
        boolean selected = data.isSelected();
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contacts_pick, null);
            holder = new ViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.iv_check);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // The check box only mirrors state, and taps on the row reach the ListView's item
            // click listener.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(name);
        holder.numberView.setText(phone);
        holder.checkBox.setChecked(selected);
        // The screen-reader text is the name, the number and, when checked, a Korean selection
        // word.
        convertView.setContentDescription(holder.nameView.getText() + ". " + holder.numberView.getText() + ". " + (holder.checkBox.isChecked() ? "선택" : ""));
        return convertView;
    }
}
