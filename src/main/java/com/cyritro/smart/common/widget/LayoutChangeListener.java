/*
 * Takes the same parameters, in the same order, as the platform's
 * View.OnLayoutChangeListener.onLayoutChange.
 */
package com.cyritro.smart.common.widget;

import android.view.View;

/** Told of each layout pass of a WRWebView, with the new and the previous bounds. */
public interface LayoutChangeListener {
	void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom);
}
