/*
 * Confirms cancelling: closes the progress dialog, stops the AgentManager singleton, and finishes
 * the activity with RESULT_CANCELED.
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.content.DialogInterface;

class UpdateCancelConfirmListener implements DialogInterface.OnClickListener {
  final UpdateCancelListener updateListener;

  UpdateCancelConfirmListener(final UpdateCancelListener updateListener) {
    this.updateListener = updateListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    AgentManager.trace += ",21";

    // The dialog is only dismissed, so the field still holds the old object.
    if (updateListener.activity.progressDialog != null) {
      updateListener.activity.progressDialog.dismiss();
    }

    AgentManager.getInstance().stop();

    updateListener.activity.setResult(Activity.RESULT_CANCELED);
    updateListener.activity.finish();
  }
}
