/*
 * Implements the method-less PopupListener and only keeps a reference to its host fragment.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.ui.popup.PopupListener;

class NoOpPopupListener implements PopupListener {
    final CommonWebFragment host;

    NoOpPopupListener(CommonWebFragment fragment) {
        this.host = fragment;
    }
}
