package com.telsarix.v3mobileplus.interfaces;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote Call Back interface
 *
 */
public interface IV3MobileRemoteCallBack extends IInterface {
	/**
	 * Called when the other side reports a status.
	 *
	 */
	public void onStatus(int i) throws RemoteException;
}
