/*
 * Stand-in for dorlato.codeguard.agent.UpdateThread, the CodeGuard SDK thread that startInit
 * starts: it creates the agent's EngineUpdater for the server URL, asks the server for the engine
 * version when told to, then binds the engine service (initEngine).
 */
package dorlato.codeguard.agent;

import dorlato.codeguard.engine.EngineUpdater;

class UpdateThread extends Thread {
	final AgentManager manager;
	final boolean checkUpdate;

	UpdateThread(AgentManager manager, boolean checkUpdate) {
		this.manager = manager;
		this.checkUpdate = checkUpdate;
	}

	@Override
	public void run() {
		manager.engineState = new EngineUpdater(AgentManager.serverUrl);
		if (checkUpdate) {
			manager.engineState.checkUpdate(manager.context);
		}
		manager.initEngine();
	}
}
