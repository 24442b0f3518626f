/*
 * Switches MainActivity from the intro to the home screen: it hides both loading views, shows the
 * home fragment if it is hidden and removes the intro fragment.
 */
package com.cyritro.smart.wwms.ui;

import android.support.v4.app.FragmentTransaction;

class MainFragmentRunnable implements Runnable {
	final MainActivity mainActivity;
	
	MainFragmentRunnable(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public void run() {
		mainActivity.hideLoadingView();
		mainActivity.hideHomeLoading();
		
		if (mainActivity.homeWebFragment.isHidden()) {
			mainActivity.showHomeFragment();
		}
		
		// 화면 변경
		if (mainActivity.introFragment != null) {
			FragmentTransaction transaction = mainActivity
					.getSupportFragmentManager().beginTransaction();
			
			transaction.remove(mainActivity.introFragment);
			transaction.commit();
			// Clearing the reference after the commit makes a later run skip the removal.
			mainActivity.introFragment = null;
		}
	}
}
