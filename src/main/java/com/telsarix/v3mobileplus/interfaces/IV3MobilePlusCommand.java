package com.telsarix.v3mobileplus.interfaces;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 *  V3 Mobile Plus Command interface used to communicate with the V3 Mobile Plus application.
 */
public interface IV3MobilePlusCommand extends IInterface {
    /**
     * Transaction codes are execute 1, registerCallback 2, unregisterCallback 3 and updateBundle
     * 4. CommandStub and CommandProxy must agree on these codes and on argument order.
     */
    public boolean registerCallback(IV3MobileRemoteCallBack callback) throws RemoteException;

    public boolean unregisterCallback(IV3MobileRemoteCallBack callback) throws RemoteException;
    
    public void updateBundle(Bundle bundle) throws RemoteException;

    public String execute(String authKey, int requestType, String caller, String data) throws RemoteException;
}
