/*
 * Handles the progress dialog's negative button by asking for confirmation. Yes goes to
 * UpdateCancelConfirmListener and no to UpdateCancelDeclineListener; both reach activity through
 * this listener.
 */
package dorlato.codeguard.agent;

import android.app.AlertDialog;
import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
  final AgentActivity activity;

  UpdateCancelListener(final AgentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    AgentManager.trace += ",20";
    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
        .setTitle("보안 엔진 업데이트 중").setMessage("취소하시겠습니까?\n")
        .setPositiveButton("예", new UpdateCancelConfirmListener(this))
        .setNegativeButton("아니오", new UpdateCancelDeclineListener(this)).show();
  }
}
