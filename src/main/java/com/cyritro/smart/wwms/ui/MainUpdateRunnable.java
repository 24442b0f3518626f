/*
 * Hides only the home loading view on MainActivity and leaves the fragments as they are.
 */
package com.cyritro.smart.wwms.ui;

class MainUpdateRunnable implements Runnable {
	final MainActivity mainActivity;
	
	MainUpdateRunnable(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public void run() {
		mainActivity.hideHomeLoading();
	}
}
