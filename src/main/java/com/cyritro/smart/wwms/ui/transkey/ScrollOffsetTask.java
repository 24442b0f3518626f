/*
 * Scrolls so a field's bottom lands just above the keypad, to y = itemBottom + keypadHeight -
 * viewportHeight; for example, 900 + 400 - 1000 gives 300.
 */
package com.cyritro.smart.wwms.ui.transkey;

class ScrollOffsetTask implements Runnable {
	final ScrollToFieldTask parentTask;
	private final int itemBottom;
	private final int keypadHeight;
	private final int viewportHeight;

	ScrollOffsetTask(ScrollToFieldTask parentTask, int itemBottom, int keypadHeight, int viewportHeight) {
		this.parentTask = parentTask;
		this.itemBottom = itemBottom;
		this.keypadHeight = keypadHeight;
		this.viewportHeight = viewportHeight;
	}

	@Override
	public void run() {
		this.parentTask.activity.scrollView.smoothScrollTo(0, this.itemBottom + this.keypadHeight - this.viewportHeight);
	}
}
