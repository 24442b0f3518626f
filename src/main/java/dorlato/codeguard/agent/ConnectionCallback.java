/*
 * Handles the engine's status callback for the AgentManager singleton. On "OK" it marks the agent
 * connected and initialized, records the init time and limit time in the shared "CodeGuardPref"
 * preferences, and notifies the one-shot ready handler and the async connect handler. Any other
 * status only clears initialized.
 */
package dorlato.codeguard.agent;

import android.content.Context;
import android.content.SharedPreferences;

import dorlato.codeguard.util.Logger;

class ConnectionCallback extends AgentListenerStub{

    final AgentManager manager;

    ConnectionCallback(AgentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(String status, int index) {
        AgentManager.trace = (AgentManager.trace + ",14");
        if ("OK".equals(status)) {
            AgentManager.trace = (AgentManager.trace + ",15");
            // Flags go through AgentManager.instance, while preferences and handler go through
            // manager; AgentManager builds this callback with itself, so both refer to the same
            // object.
            AgentManager.instance.connected = true;
            AgentManager.instance.connecting = false;
            AgentManager.instance.initialized = true;
            AgentManager.instance.stopped = false;
            try {
                SharedPreferences preferences = this.manager.context
                        .getSharedPreferences("CodeGuardPref",
                                Context.MODE_MULTI_PROCESS);
                Logger.logInfo(
                        AgentManager.TAG,
                        "Engine Version: "
                                + preferences.getString(
                                "CodeGuard_Engine_Version", "0.0")
                                + " , Preferences size : "
                                + preferences.getAll().size());
                Logger.logInfo(
                        "CG",
                        "report, complete init , ENG_VER: "
                                + preferences.getString(
                                "CodeGuard_Engine_Version", "0.0"));
                // commit writes synchronously; preference errors are swallowed so the
                // notifications below still run.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("INIT_TIME", System.currentTimeMillis());
                editor.putLong("LIMIT_TIME", this.manager.limitTime);
                editor.commit();
                Logger.logInfo(
                        "TIME",
                        "report, complete init , TIME: "
                                + preferences.getLong("INIT_TIME", 0L));
            } catch (Exception e) {
            }
            if (AgentManager.readyHandler != null) {
                AgentManager.trace = (AgentManager.trace + ",16");
                AgentManager.readyHandler.sendEmptyMessage(3);
                AgentManager.readyHandler = null;
            }
            // Clearing handler keeps TimeoutThread from sending a second message. The binding is
            // then dropped once the async connect has finished.
            if (this.manager.handler != null) {
                this.manager.handler.sendEmptyMessage(this.manager.resultWhat);
                this.manager.handler = null;
                this.manager.disconnect();
            }
        }
        else {
            // connected is left as it was; only initialized is cleared.
            AgentManager.instance.initialized = false;
        }
    }
}
