/*
 * Carries a toast's text and duration so ToastUtil can post it to the main thread and show it
 * there.
 */
package com.cyritro.smart.wwms.common.util;

class ToastRunnable implements Runnable {
    private final CharSequence text;
    private final int duration;

    ToastRunnable(CharSequence text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        ToastUtil.showToastNow(this.text, this.duration);
    }
}
