/*
 * For any clicked view, hides the soft input for SecurityCardTransKeyActivity first and then calls
 * its goHome.
 */
package com.cyritro.smart.wwms.ui.transkey;

import android.view.View;

import com.cyritro.smart.wwms.common.util.CommonUtil;

class SecurityCardClickListener implements View.OnClickListener {
	final SecurityCardTransKeyActivity activity;

	SecurityCardClickListener(SecurityCardTransKeyActivity activity) { this.activity = activity; }

	@Override
	public void onClick(android.view.View v) {
		CommonUtil.hideInputMethod(this.activity);
		this.activity.goHome();
	}
}
