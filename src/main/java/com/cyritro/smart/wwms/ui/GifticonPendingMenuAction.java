/*
 * Holds a url and an int code for a menu action, together with the GifticonActivity it belongs to.
 */
package com.cyritro.smart.wwms.ui;

class GifticonPendingMenuAction {

    final GifticonActivity activity;
    String url;
    int code;

    GifticonPendingMenuAction(GifticonActivity activity) {
        this.activity = activity;
    }
}
