/*
 * Runnable that shows PIN slot index-1 as filled by clearing its text and setting the full
 * background; index is the 1-based entered length.
 */
package com.cyritro.smart.wwms.ui.transkey;

import com.cyritro.smart.wwms.R;

// PIN 자리에 채워진 이미지 표시
class PinFillTask implements Runnable {
	final CustomTransKeyActivity activity;
	private final int index;
	PinFillTask(CustomTransKeyActivity activity, int index) { this.activity = activity; this.index = index; }

	@Override
	public void run() {
		this.activity.pinViews[this.index-1].setText("");
		this.activity.pinViews[this.index-1].setBackgroundResource(R.drawable.a_pin_full);
	}
}
