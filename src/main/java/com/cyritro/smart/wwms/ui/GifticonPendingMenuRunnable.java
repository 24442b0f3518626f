/*
 * Opens the category menu at the pending action's url, then clears pendingAction and hides the
 * loading view.
 */
package com.cyritro.smart.wwms.ui;

class GifticonPendingMenuRunnable implements Runnable {
	final GifticonActivity activity;

	GifticonPendingMenuRunnable(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// pendingAction must be non-null here; it is read before it is set to null.
		activity.openCategoryMenu(activity.pendingAction.url);
		activity.pendingAction = null;
		activity.hideLoading();
	}
}
