/*
 * Runnable that sets the selected icon on one slot of the activity's regPinNumberViews for a
 * 1-based position from 1 to 6; only position 6 also clears its text, and any other value changes
 * nothing.
 */
package com.cyritro.smart.wwms.ui.transkey;

import com.cyritro.smart.wwms.R;

class PinIconTask implements Runnable {
	final SecurityCardTransKeyActivity activity;
	private final int index;
	PinIconTask(SecurityCardTransKeyActivity activity, int index) { this.activity = activity; this.index = index; }

	@Override
	public void run() {
		// index - 1 is the zero-based slot, so index 3 updates slot 2 with pin_ico03_sel.
		if (this.index - 1 == 0) {
			this.activity.regPinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_sel);
		} else if (this.index - 1 == 1) {
			this.activity.regPinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_sel);
		} else if (this.index - 1 == 2) {
			this.activity.regPinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_sel);
		} else if (this.index - 1 == 3) {
			this.activity.regPinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_sel);
		} else if (this.index - 1 == 4) {
			this.activity.regPinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_sel);
		} else if (this.index - 1 == 5) {
			this.activity.regPinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_sel);
			this.activity.regPinNumberViews[5].setText("");
		}
	}
}
