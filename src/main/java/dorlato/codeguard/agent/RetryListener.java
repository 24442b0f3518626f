/*
 * On declining to quit, closes the question and calls showProgress, which builds a new dialog
 * because the cancelled one is not showing.
 */
package dorlato.codeguard.agent;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
  final CancelDialogListener cancelListener;

  RetryListener(final CancelDialogListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    cancelListener.activity.showProgress("보안 엔진 로드 중입니다");
  }
}
