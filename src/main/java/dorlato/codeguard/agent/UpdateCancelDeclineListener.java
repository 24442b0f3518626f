/*
 * On declining to cancel, closes the question and reopens progress. The button press has closed
 * the earlier dialog, so showProgress builds a new one.
 */
package dorlato.codeguard.agent;

import android.content.DialogInterface;

class UpdateCancelDeclineListener implements DialogInterface.OnClickListener {
  final UpdateCancelListener updateListener;

  UpdateCancelDeclineListener(final UpdateCancelListener updateListener) {
    this.updateListener = updateListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    AgentManager.trace += ",22";

    if (dialog != null) {
      dialog.dismiss();
    }

    updateListener.activity.showProgress("보안 엔진 로드 중입니다");
  }
}
