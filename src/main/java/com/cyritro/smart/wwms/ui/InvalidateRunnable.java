/*
 * When run, marks the host fragment's top navigation bar and web view for redraw; invalidate()
 * must be called on the UI thread.
 */
package com.cyritro.smart.wwms.ui;

class InvalidateRunnable implements Runnable {
    final CommonWebFragment host;

    InvalidateRunnable(CommonWebFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void run() {
        this.host.topNavigationBar.invalidate();
        this.host.wrWebView.invalidate();
    }
}
