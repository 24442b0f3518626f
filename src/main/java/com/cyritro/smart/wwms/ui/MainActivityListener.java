/*
 * Holds a reference to MainActivity for a popup listener and declares no methods of its own.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.ui.popup.PopupListener;

class MainActivityListener implements PopupListener {
	final MainActivity mainActivity;
	
	MainActivityListener(MainActivity activity) {
		mainActivity = activity;
	}
}
