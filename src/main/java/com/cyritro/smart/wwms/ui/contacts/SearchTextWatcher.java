/*
 * TextWatcher that passes each change of the search text to the host adapter's Filter; the before
 * and after hooks do nothing.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the picker's list by the search text as it changes.
 */
class SearchTextWatcher implements TextWatcher {
    final ContactsPick host;

    SearchTextWatcher(ContactsPick pick) {
        this.host = pick;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While host.adapter is null, text changes are dropped; an adapter set later is not
        // filtered by text typed before it existed.
        if (this.host.adapter != null) {
            // Android's Filter runs the filtering off the main thread and publishes the results
            // back on it.
            this.host.adapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
