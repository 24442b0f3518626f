package com.telsarix.v3mobileplus.interfaces;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *Proxy Class for Remote Call Back interface
 *
 */
class RemoteCallBackProxy implements IV3MobileRemoteCallBack {
    private IBinder remote;

    RemoteCallBackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }
    public void onStatus(int checkStatus) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack");
            parcel.writeInt(checkStatus);
            // Flag 1 is FLAG_ONEWAY. The call returns without waiting, so no reply parcel is used
            // and no exception is read.
            this.remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
    
    public IBinder asBinder() {
        return this.remote;
    }
}
