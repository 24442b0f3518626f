/*
 * Row tap handler: toggles the tapped contact through the adapter. It then gives the ListView's
 * checked state the same value, so ContactsPick's checked count stays accurate.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.cyritro.smart.wwms.common.util.LogUtil;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsPick host;

    ItemClickListener(ContactsPick pick) {
        this.host = pick;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean add;
        if (this.host.adapter.toggleSelection(position, view)) {
            add = true;
        } else {
            add = false;
        }
        this.host.listView.setItemChecked(position, add);
        LogUtil.info(this.host.TAG, "onItemClick item " + position + " : " + add);
    }
}
