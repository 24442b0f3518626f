/*
 * Stand-in for dorlato.codeguard.agent.StatusPollThread, the CodeGuard SDK thread that
 * AgentActivity starts: every 500 ms it posts the engine download progress to the ready handler
 * (2 = maximum, 0 = bytes so far) until the engine is ready (3, also sent by ConnectionCallback),
 * the agent is stopped or the download failed (4).
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.os.Handler;

import dorlato.codeguard.engine.EngineUpdater;

class StatusPollThread extends Thread {
	final AgentManager manager;
	final Activity activity;

	StatusPollThread(AgentManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
		Handler handler;
		while ((handler = AgentManager.readyHandler) != null && !activity.isFinishing()) {
			EngineUpdater updater = manager.engineState;
			if (manager.initialized) {
				handler.sendEmptyMessage(3);
				return;
			}
			if (manager.stopped || (updater != null && updater.getState() == 4)) {
				handler.sendEmptyMessage(4);
				return;
			}
			if (updater != null && updater.contentLength > 0) {
				handler.obtainMessage(2, updater.contentLength, 0).sendToTarget();
				handler.obtainMessage(0, updater.downloadedBytes, 0).sendToTarget();
			}
			try {
				sleep(500L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
