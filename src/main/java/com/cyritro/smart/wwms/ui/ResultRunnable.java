package com.cyritro.smart.wwms.ui;

class ResultRunnable implements Runnable {
	final GifticonActivity activity;

	ResultRunnable(GifticonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.openCategoryMenu(activity.pendingAction.url);
		activity.pendingAction = null;
		activity.hideLoading();
	}
}
