package com.telsarix.v3mobileplus.interfaces;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *Proxy Class for Command interface
 *
 */
class CommandProxy implements IV3MobilePlusCommand {
	/**
	 * Binder of the remote service. Every method here is a synchronous transaction on it.
	 */
	private IBinder remote;

    CommandProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    public String execute(String authKey, int requestType, String caller, String data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            // Writes token, key, type, caller and data in the order CommandStub case 1 reads them.
            parcel.writeInterfaceToken("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
            parcel.writeString(authKey);
            parcel.writeInt(requestType);
            parcel.writeString(caller);
            parcel.writeString(data);            
            // Flag 0 blocks until the reply arrives.
            this.remote.transact(1, parcel, parcel2, 0);           
            // Rethrows any exception the remote side reported, before the result is read.
            parcel2.readException();
            String executionResult = parcel2.readString();
            return executionResult;
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            parcel2.recycle();
            parcel.recycle();
        }
    }
    
    public void updateBundle(Bundle bundle) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
            // A null bundle is sent as a 0 marker, matching the stub.
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            this.remote.transact(4, parcel, parcel2, 0);
            parcel2.readException();
            // A non-zero marker means the service returned a bundle. It is read back into the
            // caller's bundle in place.
            if (0 != parcel2.readInt())
                bundle.readFromParcel(parcel2);
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }
    

	public boolean registerCallback(IV3MobileRemoteCallBack callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
            // A null callback is sent as a null binder.
            parcel.writeStrongBinder((callback != null ? callback .asBinder() : null));
            this.remote.transact(2, parcel, parcel2, 0);
            parcel2.readException();
            // Any non-zero reply int means true.
            boolean returnValue = parcel2.readInt() != 0;
            return returnValue;
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }	

    public IBinder asBinder() {
        // Returns the remote binder, so isBinderAlive reports on the service process.
        return this.remote;
    }

	public boolean unregisterCallback(IV3MobileRemoteCallBack callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
            parcel.writeStrongBinder((callback != null ? callback.asBinder() : null));
            this.remote.transact(3, parcel, parcel2, 0);
            parcel2.readException();
            boolean returnValue = parcel2.readInt() != 0;
            return returnValue;
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }
}
