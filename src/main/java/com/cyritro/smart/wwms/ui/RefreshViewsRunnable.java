/*
 * Runnable that invalidates the fragment's top navigation bar and web view so both redraw.
 */
package com.cyritro.smart.wwms.ui;

class RefreshViewsRunnable implements Runnable {
	final HomeWebFragment fragment;

	RefreshViewsRunnable(HomeWebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.topNavigationBar.invalidate();
		fragment.wrWebView.invalidate();
	}
}
