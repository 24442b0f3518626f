/*
 * Applies messages sent to AgentActivity's handler to its progress dialog and ends the activity.
 * msg.what selects the action: 0 sets progress from arg1, 1 sets the text from obj, 2 sets the max
 * from arg1, 3 finishes with RESULT_OK and 4 with RESULT_CANCELED. Other codes are ignored.
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class AgentHandler extends Handler {
  final AgentActivity activity;

  AgentHandler(final AgentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
      case 0:
        updateProgress(msg);
        break;
      case 1:
        showProgress(msg);
        break;
      case 2:
        maxProgress(msg);
        break;
      case 3:
        initClear();
        break;
      case 4:
        initCancel();
        break;
    }
  }

  private void updateProgress(final Message msg) {
    int progress = msg.arg1;

    // Acts only on a showing dialog, and re-enables the positive button that RestartListener
    // disables.
    if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
      activity.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
      activity.progressDialog.setProgress(progress);
    }
  }

  private void initCancel() {
    AgentManager.trace += ",19";
    activity.dismissProgress();
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  private void initClear() {
    if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
      // Fills the bar to its max before the dialog is closed.
      activity.progressDialog.setProgress(activity.progressDialog.getMax());
    }

    AgentManager.trace += ",18";
    activity.dismissProgress();

    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  private void showProgress(final Message msg) {
    // obj must be a String or the cast throws.
    String line = (String) msg.obj;

    if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
      activity.progressDialog.setMessage(line);
    }
  }

  private void maxProgress(final Message msg) {
    if ((activity.progressDialog == null) || !activity.progressDialog.isShowing()) {
      return;
    }

    activity.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    // A zero arg1 is still stored but not applied to the current dialog, so only the next dialog
    // showProgress builds gets max 0.
    activity.maxProgress = msg.arg1;

    if (activity.maxProgress != 0) {
      activity.progressDialog.setMax(activity.maxProgress);
    }
  }
}
