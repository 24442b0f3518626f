/*
 * Confirms quitting by marking the activity cancelled, finishing it, then ending the process.
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
  final CancelDialogListener cancelListener;

  ExitConfirmListener(final CancelDialogListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    cancelListener.activity.setResult(Activity.RESULT_CANCELED);
    cancelListener.activity.finish();
    // finish() only requests closing, so the process ends without waiting for it.
    System.exit(0);
  }
}
