/*
 * Search filter for ContactsAdapter. Under Filter's contract, performFiltering runs on a worker
 * thread and reads the adapter's full list to build the matches. publishResults then runs on the
 * UI thread and copies those matches into the adapter's visible list.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.widget.Filter;

import com.cyritro.smart.wwms.common.util.HangulMatcher;

import java.util.ArrayList;

class ContactsFilter extends Filter {
    final ContactsAdapter adapter;

    ContactsFilter(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The query is trimmed, so a query of only spaces shows the whole list.
        String msgString = constraint.toString().trim();
        FilterResults filterResults = new FilterResults();
        if (msgString == null || msgString.toString().length() <= 0) {
            synchronized (this) {
                filterResults.count = this.adapter.allContacts.size();
                // An empty query returns the full list object itself; publishResults copies its
                // items, so the two lists stay separate.
                filterResults.values = this.adapter.allContacts;
            }
        } else {
            ArrayList<ContactsData> matchList = new ArrayList<>();
            for (int i = 0; i < this.adapter.allContacts.size(); i++) {
                ContactsData cd = this.adapter.allContacts.get(i);
                String name = cd.getName();
                // A name matches if HangulMatcher.containsJamo accepts it or it contains the
                // trimmed query. Example: "Kim" matches "Kim Minsu".
                if (HangulMatcher.containsJamo(name, msgString) || name.contains(msgString) || name.indexOf(msgString) != -1) {
                    matchList.add(cd);
                }
            }
            filterResults.count = matchList.size();
            filterResults.values = matchList;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        // release() has nulled the lists when the screen closed before the results came.
        if (this.adapter.visibleContacts == null) {
            return;
        }
        ArrayList<ContactsData> filtered = (ArrayList) filterResults.values;
        // The adapter is notified before the visible list is refilled and invalidated after it.
        this.adapter.notifyDataSetChanged();
        this.adapter.visibleContacts.clear();
        this.adapter.visibleContacts.addAll(filtered);
        this.adapter.notifyDataSetInvalidated();
    }
}
