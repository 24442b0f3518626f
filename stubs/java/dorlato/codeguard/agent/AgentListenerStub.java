/*
 * Stand-in for dorlato.codeguard.agent.AgentListenerStub, the AIDL Binder stub of EngineCallback
 * (ConnectionCallback extends it), with its proxy for the engine side. The call is one-way.
 */
package dorlato.codeguard.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Code 1 carries the interface token, then onResult's string and int. The proxy sends it one-way,
 * and any other code goes to Binder.onTransact.
 */
public abstract class AgentListenerStub extends Binder implements EngineCallback {
	static final String DESCRIPTOR = "dorlato.codeguard.agent.EngineCallback";

	public AgentListenerStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static EngineCallback asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof EngineCallback ? (EngineCallback) local : new Proxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != 1) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		onResult(data.readString(), data.readInt());
		return true;
	}

	static class Proxy implements EngineCallback {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		public IBinder asBinder() {
			return remote;
		}

		public void onResult(String status, int index) throws RemoteException {
			Parcel data = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(status);
				data.writeInt(index);
				remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
			} finally {
				data.recycle();
			}
		}
	}
}
