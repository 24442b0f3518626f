/*
 * Stand-in for dorlato.codeguard.agent.AgentServiceStub, the AIDL Binder stub of EngineInterface
 * (the engine service's binder), with its proxy for the agent side. Transaction codes follow the
 * order of EngineInterface's methods.
 */
package dorlato.codeguard.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AgentServiceStub extends Binder implements EngineInterface {
	static final String DESCRIPTOR = "dorlato.codeguard.agent.EngineInterface";

	public AgentServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static EngineInterface asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof EngineInterface ? (EngineInterface) local : new Proxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code < 1 || code > 11) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		String result = null;
		switch (code) {
		case 1: log(data.readInt(), data.readString()); break;
		case 2: logWithTag(data.readInt(), data.readString(), data.readString()); break;
		case 3: registerListener(AgentListenerStub.asInterface(data.readStrongBinder())); break;
		case 4: unregisterListener(AgentListenerStub.asInterface(data.readStrongBinder())); break;
		case 5: release(); break;
		case 6: set64Enabled(data.readInt() != 0); break;
		case 7: setDexEngine(data.readInt() != 0); break;
		case 8: setVerifyEnabled(data.readInt() != 0); break;
		case 9: registerApp(data.readInt(), data.readString(), data.readString()); break;
		case 10: setUserKeys(data.readString()); break;
		default: result = generateToken(data.readString(), data.readInt(), data.readInt() != 0, data.readInt() != 0);
		}
		reply.writeNoException();
		// Every reply carries a string after the exception header, null for the void calls, unlike
		// AIDL-generated stubs, which write nothing after the header for void methods; the Proxy
		// here reads that one string back for every call.
		reply.writeString(result);
		return true;
	}

	static class Proxy implements EngineInterface {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		public IBinder asBinder() {
			return remote;
		}

		/** Writes the arguments in order (int, boolean as int, callback binder, string) and returns the reply string. */
		private String call(int code, Object... args) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				for (Object arg : args) {
					if (arg instanceof Integer) {
						data.writeInt((Integer) arg);
					} else if (arg instanceof Boolean) {
						data.writeInt((Boolean) arg ? 1 : 0);
					} else if (arg instanceof IInterface) {
						data.writeStrongBinder(((IInterface) arg).asBinder());
					} else {
						data.writeString((String) arg);
					}
				}
				remote.transact(code, data, reply, 0);
				reply.readException();
				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		public void log(int pid, String serverUrl) throws RemoteException { call(1, pid, serverUrl); }

		public void logWithTag(int pid, String appId, String appKey) throws RemoteException { call(2, pid, appId, appKey); }

		public void registerListener(EngineCallback listener) throws RemoteException { call(3, listener); }

		public void unregisterListener(EngineCallback listener) throws RemoteException { call(4, listener); }

		public void release() throws RemoteException { call(5); }

		public void set64Enabled(boolean flag) throws RemoteException { call(6, flag); }

		public void setDexEngine(boolean flag) throws RemoteException { call(7, flag); }

		public void setVerifyEnabled(boolean flag) throws RemoteException { call(8, flag); }

		public void registerApp(int pid, String appId, String appSecret) throws RemoteException { call(9, pid, appId, appSecret); }

		public void setUserKeys(String keys) throws RemoteException { call(10, keys); }

		public String generateToken(String category, int timeoutMs, boolean reuse, boolean override) throws RemoteException {
			return call(11, category, timeoutMs, reuse, override);
		}
	}
}
