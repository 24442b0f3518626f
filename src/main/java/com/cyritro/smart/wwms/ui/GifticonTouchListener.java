package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class GifticonTouchListener implements View.OnTouchListener {
    final GifticonActivity host;

    GifticonTouchListener(GifticonActivity activity) {
        this.host = activity;
    }

    /**
     * A touch gives an unfocused view focus, and returning false leaves the event to the view's own
     * handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                    break;
                }
                break;
        }
        return false;
    }
}
