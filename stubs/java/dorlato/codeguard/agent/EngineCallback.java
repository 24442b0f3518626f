/*
 * Stand-in for dorlato.codeguard.agent.EngineCallback, the CodeGuard SDK's AIDL callback through
 * which the engine service reports its state ("OK" when the engine is ready).
 */
package dorlato.codeguard.agent;

import android.os.IInterface;
import android.os.RemoteException;

public interface EngineCallback extends IInterface {
	void onResult(String status, int index) throws RemoteException;
}
