/*
 * Restarts loading from the positive button: disconnects, kills the engine process, clears
 * initialized, calls reInit, then shows a fresh dialog.
 */
package dorlato.codeguard.agent;

import android.content.Context;
import android.content.DialogInterface;

class RestartListener implements DialogInterface.OnClickListener {
  final AgentActivity activity;

  RestartListener(final AgentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    AgentManager.trace += ",23";
    activity.progressDialog.dismiss();
    AgentManager restartManager = AgentManager.getInstance();
    restartManager.disconnect();
    restartManager.killEngineProcess((Context) activity);
    restartManager.initialized = false;
    restartManager.reInit(activity);
    activity.showProgress("보안 엔진 로드 중입니다");
    // Must follow showProgress so the new dialog's button is disabled; AgentHandler re-enables it
    // on a progress or max message.
    activity.progressDialog.getButton(which).setEnabled(false);
  }
}
