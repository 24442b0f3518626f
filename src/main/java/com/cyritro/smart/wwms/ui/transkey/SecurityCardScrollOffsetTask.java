/*
 * Scrolls the parent task's activity so the field bottom lands just above the keypad, to y =
 * itemBottom + keypadHeight - viewportHeight; for example, 700 + 500 - 1100 gives 100.
 */
package com.cyritro.smart.wwms.ui.transkey;

class SecurityCardScrollOffsetTask implements Runnable {
	final SecurityCardScrollTask parentTask;
	private final int itemBottom;
	private final int keypadHeight;
	private final int viewportHeight;

	SecurityCardScrollOffsetTask(SecurityCardScrollTask parentTask, int itemBottom, int keypadHeight, int viewportHeight) {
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
