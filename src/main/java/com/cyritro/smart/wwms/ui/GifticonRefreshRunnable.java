/*
 * When run, marks the host activity's top navigation bar and web view for redraw; invalidate()
 * must be called on the UI thread.
 */
package com.cyritro.smart.wwms.ui;

class GifticonRefreshRunnable implements Runnable {
    final GifticonActivity host;

    GifticonRefreshRunnable(GifticonActivity activity) {
        this.host = activity;
    }

    @Override
    public void run() {
        this.host.topNavigationBar.invalidate();
        this.host.webView.invalidate();
    }
}
