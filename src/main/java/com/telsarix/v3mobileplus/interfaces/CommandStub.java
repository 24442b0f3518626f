package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub Class for Command interface. 
 *
 */
public abstract class CommandStub extends Binder implements IV3MobilePlusCommand {

	/**
	 * Returns the local object when the binder lives in this process, and otherwise a proxy that
	 * marshals each call. A null binder gives null.
	 */
	public static IV3MobilePlusCommand asInterface(IBinder binder) {
        IV3MobilePlusCommand result;
        if (binder == null) {
        	result = null;
        } else {
            // This descriptor must match the token written by writeInterfaceToken and checked by
            // enforceInterface.
            IInterface localInterface = binder.queryLocalInterface("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
            if (localInterface == null
                    || !(localInterface instanceof IV3MobilePlusCommand)) {
            	result = new CommandProxy(binder);
            }else {
            	result = (IV3MobilePlusCommand) localInterface;
            }
        }
        return result;
    }

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;
        switch (code) {
            case 1:
                // Fields are read in the order CommandProxy.execute writes them: key, request
                // type, caller, payload.
                data.enforceInterface("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
                String authKey = data.readString();
                int requestType = data.readInt();
                String caller = data.readString();
                String payload = data.readString();
                String executeReturnString = execute(authKey, requestType, caller, payload);
                // The no-exception status is written before the result, so the proxy's
                // readException finds it first.
                reply.writeNoException();
                reply.writeString(executeReturnString);
                break;

            case 2:
                data.enforceInterface("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
                // A null strong binder turns into a null callback.
                IV3MobileRemoteCallBack remoteCallBackStub = RemoteCallBackStub.asInterface(data.readStrongBinder());
                boolean registerCallbackValue = registerCallback(remoteCallBackStub);
                reply.writeNoException();
                reply.writeInt(registerCallbackValue ? 1 : 0);
                break;
            case 3:
                data.enforceInterface("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
                remoteCallBackStub = RemoteCallBackStub.asInterface(data.readStrongBinder());
                boolean unregisterCallbackValue = unregisterCallback(remoteCallBackStub);
                reply.writeNoException();
                reply.writeInt(unregisterCallbackValue ? 1 : 0);
                break;
            case 4: {
                data.enforceInterface("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");
                Bundle AuthChkBundle = null;
                // A leading 0 marks a null bundle. Any other value means a parcelled bundle
                // follows.
                if (0 != data.readInt()) {
                	AuthChkBundle = Bundle.CREATOR.createFromParcel(data);
                }                   
                updateBundle(AuthChkBundle);
                reply.writeNoException();
                if (AuthChkBundle != null) {
                    reply.writeInt(1);
                    // The bundle is written back after updateBundle, so changes made here reach
                    // the caller. Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                    AuthChkBundle.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }    
                break;
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, and the reply is the interface
            // descriptor.
            case 1598968902: {
                reply.writeString("com.telsarix.v3mobileplus.interfaces.IV3MobilePlusCommand");                    
                break;
            }
            default:
                // Unknown codes fall through to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
        }
        return result;
    }
}
