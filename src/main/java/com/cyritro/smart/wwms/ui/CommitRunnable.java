/*
 * Runnable that shows the activity's category menu fragment within a transaction given from
 * outside and commits it.
 */
package com.cyritro.smart.wwms.ui;

import android.support.v4.app.FragmentTransaction;

class CommitRunnable implements Runnable {
	private final FragmentTransaction transaction;
	final GifticonActivity activity;

	CommitRunnable(GifticonActivity activity,
			FragmentTransaction transaction) {
		this.activity = activity;
		this.transaction = transaction;
	}

	@Override
	public void run() {
		transaction.show(activity.categoryMenuFragment);
		// A FragmentTransaction can be committed only once, so run must not be called more than
		// once on the same instance.
		transaction.commit();
	}
}
