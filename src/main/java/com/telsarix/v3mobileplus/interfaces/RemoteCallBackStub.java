package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub Class for Remote Call Back interface
 *
 */
public abstract class RemoteCallBackStub extends Binder implements IV3MobileRemoteCallBack {
	public RemoteCallBackStub() {
        // Attaching lets queryLocalInterface return this object, so in-process asInterface calls
        // skip the proxy.
        attachInterface(this, "com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack");
    }

    /**
     * Null gives null. A local object is returned directly, and anything else gets a proxy.
     */
    public static IV3MobileRemoteCallBack asInterface(IBinder binder) {
    	IV3MobileRemoteCallBack result;
        if (binder == null) {
        	result = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack");
            if (localInterface == null
                    || !(localInterface instanceof IV3MobileRemoteCallBack)) {
            	result = new RemoteCallBackProxy(binder);
            }else {
            	result = (IV3MobileRemoteCallBack) localInterface;
            }
        }
        return result;
    }

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int arg3)
			throws RemoteException {
		boolean result = true;
		switch (code) {
		case 1: {
			data.enforceInterface("com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack");
			// No reply is written, because the proxy sends this code one-way.
			onStatus(data.readInt());
			break;
		}
		// Answers the descriptor query with this interface's name.
		case 1598968902:
			reply.writeString("com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack");
			break;
		default:
			result = super.onTransact(code, data, reply, arg3);
		}
		return result;
	}
}
