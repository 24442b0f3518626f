/*
 * When the progress dialog is cancelled, asks whether to end the app. Yes goes to
 * ExitConfirmListener and no to RetryListener; both reach activity through this listener.
 */
package dorlato.codeguard.agent;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
  final AgentActivity activity;

  CancelDialogListener(final AgentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("알림")
        .setMessage("취소하시겠습니까?\n취소시 어플리케이션을 종료합니다.")
        .setPositiveButton("예", new ExitConfirmListener(this))
        .setNegativeButton("아니오", new RetryListener(this)).show();
  }
}
