/*
 * Runs a deferred category-menu open on MainActivity with the pending action's message, then
 * clears the action and hides the loading view.
 */
package com.cyritro.smart.wwms.ui;

class MainPendingMenuRunnable implements Runnable {
	final MainActivity mainActivity;
	
	MainPendingMenuRunnable(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public void run() {
		// pendingMenuAction must be non-null here, and it is cleared after use.
		mainActivity.openCategoryMenu(mainActivity.pendingMenuAction.message);
		mainActivity.pendingMenuAction = null;
		// The loading view is hidden only after the menu open call has returned.
		mainActivity.hideLoadingView();
	}
}
