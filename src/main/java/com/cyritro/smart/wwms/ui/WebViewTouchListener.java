/*
 * Gives the touched view focus on press or release when it lacks it, and returns false so the
 * WebView still gets the touch.
 */
package com.cyritro.smart.wwms.ui;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

    final BaseWebFragment fragment;

    WebViewTouchListener(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so scrolling and taps still reach the
        // WebView.
        return false;
    }
}
