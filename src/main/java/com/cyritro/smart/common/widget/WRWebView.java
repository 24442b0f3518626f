/*
 * Extends WebView so that scroll changes and layout bounds go to optional listeners.
 * onScrollChanged passes its four offsets on unchanged. onLayout passes each new box together with
 * the box from the previous layout.
 */
package com.cyritro.smart.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WRWebView extends WebView {
	
	private ScrollChangedListener scrollListener;
	private LayoutChangeListener layoutListener;
	/**
	 * Bounds from the last onLayout. They are all zero before the first layout, so the first
	 * callback reports zero old bounds.
	 */
	private int prevLeft, prevTop, prevRight, prevBottom;
	
	public WRWebView(Context context) {
		super(context);
	}
	
	public WRWebView(Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	public WRWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int oldL = prevLeft;
		int oldT = prevTop;
		int oldB = prevBottom;
		int oldR = prevRight;
		if (layoutListener != null) {
			layoutListener.onLayoutChanged(this, l, t, r, b, oldL, oldT, oldR, oldB);
		}
		// The bounds are stored after the listener call so that it sees the previous box, not the
		// one just passed.
		prevLeft = l;
		prevTop = t;
		prevBottom = b;
		prevRight = r;
	}
	
	@Override
	protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
		super.onScrollChanged(newX, newY, oldX, oldY);
		if (scrollListener != null) {
			scrollListener.onScrolled(newX, newY, oldX, oldY);
		}
	}
	
	/**
	 * Only onLayout reads this field. Passing null stops the callbacks.
	 */
	public void setOnLayoutChangeListener(LayoutChangeListener listener) {
		layoutListener = listener;
	}
	
	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		scrollListener = listener;
	}
	
}
