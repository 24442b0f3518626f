/*
 * Stand-in for dorlato.codeguard.agent.EngineInterface, the CodeGuard SDK's AIDL interface of the
 * engine service (MainService, process ":engine"). Only the calls the agent makes.
 */
package dorlato.codeguard.agent;

import android.os.IInterface;
import android.os.RemoteException;

public interface EngineInterface extends IInterface {
	void log(int pid, String serverUrl) throws RemoteException;

	void logWithTag(int pid, String appId, String appKey) throws RemoteException;

	void registerListener(EngineCallback listener) throws RemoteException;

	void unregisterListener(EngineCallback listener) throws RemoteException;

	void release() throws RemoteException;

	void set64Enabled(boolean flag) throws RemoteException;

	void setDexEngine(boolean flag) throws RemoteException;

	void setVerifyEnabled(boolean flag) throws RemoteException;

	void registerApp(int pid, String appId, String appSecret) throws RemoteException;

	void setUserKeys(String keys) throws RemoteException;

	String generateToken(String category, int timeoutMs, boolean reuse, boolean override) throws RemoteException;
}
