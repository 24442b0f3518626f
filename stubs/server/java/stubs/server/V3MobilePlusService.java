/*
 * Stand-in for the antivirus app V3 Mobile Plus (package com.telsarix.v3mobileplus), another program
 * on the device: its service com.telsarix.v3mobileplus.interfaces.AppInterfaceService answers the
 * app's V3MobileClient over IV3MobilePlusCommand. It keeps the intro bundle and the callbacks it is
 * given and always refuses the licence key (no key is made for it): every execute answers
 * "1|104" (invalid licence key) and reports status 2 to its callbacks.
 */
package stubs.server;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.telsarix.v3mobileplus.interfaces.CommandStub;
import com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class V3MobilePlusService extends CommandStub {
	public final List<IV3MobileRemoteCallBack> callbacks = new CopyOnWriteArrayList<IV3MobileRemoteCallBack>();
	/** Each execute as received: request type and payload (the licence key). */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public Bundle introBundle;

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public String execute(String authKey, int requestType, String caller, String data) throws RemoteException {
		requests.add(requestType + "|" + data);
		for (IV3MobileRemoteCallBack callback : callbacks) {
			callback.onStatus(2);
		}
		return "1|104";
	}

	@Override
	public boolean registerCallback(IV3MobileRemoteCallBack callback) {
		return callback != null && callbacks.add(callback);
	}

	@Override
	public boolean unregisterCallback(IV3MobileRemoteCallBack callback) {
		return callbacks.remove(callback);
	}

	@Override
	public void updateBundle(Bundle bundle) {
		introBundle = bundle;
	}
}
