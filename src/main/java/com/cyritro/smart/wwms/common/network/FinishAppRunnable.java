/*
 * Runnable whose run calls finishApp on the owner's activity, reading owner.activity when it runs
 * rather than when it is built.
 */
package com.cyritro.smart.wwms.common.network;

/**
 * Posted 3000 ms after a CG0001, CG0003 or CG0004 error; closes the app through the owner's
 * activity.
 */
class FinishAppRunnable implements Runnable {

	final ResponseHandler  owner;
	
	FinishAppRunnable(ResponseHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {	
		owner.activity.finishApp();
	}
}
