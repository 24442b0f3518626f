package com.cyritro.smart.wwms.ui;

class MainSwitchRunnable implements Runnable {
	final MainActivity mainActivity;
	
	MainSwitchRunnable(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public void run() {
		// pendingMenuAction must be non-null here, and it is cleared after use.
		mainActivity.openCategoryMenu(mainActivity.pendingMenuAction.message);
		mainActivity.pendingMenuAction = null;
		mainActivity.hideLoadingView();
	}
}
