/*
 * Callback that takes a scroll change as new and old x and y offsets.
 */
package com.cyritro.smart.common.widget;

public interface ScrollChangedListener {
	
	void onScrolled(int newX, int newY, int oldX, int oldY);
	
}
