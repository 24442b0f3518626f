/*
 * Binds the agent to its remote engine service. When Android reports the connection, the binder is
 * wrapped as the AgentManager's engine interface. The connection then reports this process id,
 * with either the app credentials or the server URL, and registers the manager's listener if one
 * is set. Progress is recorded on shared AgentManager state: the connected, connecting and stopped
 * flags and the static trace string.
 */
package dorlato.codeguard.agent;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import dorlato.codeguard.util.Logger;

public class CodeGuardServiceConnection implements ServiceConnection {
	AgentManager manager;
	boolean keepAlive = false;
	
	public CodeGuardServiceConnection(AgentManager inManager, boolean aliveFlag) {
		manager = inManager;
		keepAlive = aliveFlag;
		// The manager counts as disconnected from construction until onServiceConnected succeeds;
		// keepAlive is stored but never read in this class.
		manager.connected = false;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		AgentManager.trace += ",9";
		manager.engineRemote = AgentServiceStub.asInterface(service);
		
		try {
			// Credentials win only when both appId and appSecret are non-null; otherwise only the
			// server URL is sent.
			if(AgentManager.appId != null && AgentManager.appSecret != null) {
				manager.engineRemote.logWithTag(Process.myPid(), AgentManager.appId, AgentManager.appSecret);
			} else {
				manager.engineRemote.log(Process.myPid(), AgentManager.serverUrl);
			}
			AgentManager.trace += ",10";
			// With a listener set, only connected is raised; connecting and stopped are cleared
			// only in the no-listener branch.
			if(manager.listener != null) {
				Logger.logInfo("CodeGuardConnection", "onServiceConnected, registerCallback");
				manager.engineRemote.registerListener(manager.listener);
				manager.connected = true;
				AgentManager.trace += ",11";
			} else {
				Logger.logInfo("CodeGuardConnection", "onServiceConnected, connection ok");
				manager.connected = true;
				manager.connecting = false;
				manager.stopped = false;
				AgentManager.trace += ",12";
			}
		} catch (Exception e) {
			// Any failure in the remote calls is appended to the trace, and connected keeps
			// whatever value it had before the failing call.
			AgentManager.trace += ",13:" + e.toString();
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Both references are dropped so no stale binder is used after the service goes away.
		manager.connected = false;
		manager.engineRemote = null;
		manager.connection = null;
	}

}
