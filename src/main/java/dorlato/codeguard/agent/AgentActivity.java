/*
 * Shows a full-screen activity with a progress dialog while the AgentManager singleton loads its
 * engine, then finishes with a result. onCreate gives the manager this activity's handler and
 * starts its check. AgentHandler and the dialog-button listeners then read and replace
 * progressDialog directly.
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import dorlato.codeguard.util.Logger;

@SuppressWarnings("deprecation")
public class AgentActivity extends Activity {

  /**
   * Null when no dialog exists. dismissProgress resets it, but other dismiss paths leave the old
   * object here; showProgress replaces it once it is no longer showing.
   */
  protected ProgressDialog progressDialog = null;
  /**
   * Defaults to 100 and is overwritten by AgentHandler; each new dialog built by showProgress
   * takes this max.
   */
  int maxProgress = 100;
  /**
   * Built when the activity is created, so it handles messages on that thread's looper.
   */
  final Handler handler = new AgentHandler(this);

  public void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  public void showProgress(final String s) {
    // A dialog that is still showing is kept, so repeated calls only build a new one after
    // dismissal.
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = new ProgressDialog(this);

      if (AgentManager.cachedFlag) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      } else {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      }

      progressDialog.setMax(maxProgress);
      progressDialog.setMessage(s);
      progressDialog.setOnCancelListener(new CancelDialogListener(this));
      progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "재시도", new RestartListener(this));
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new UpdateCancelListener(
          this));

      try {
        // Not cancelable, so back presses and outside taps do not cancel it. An exception from
        // show() is swallowed and leaves a dialog that is not showing.
        progressDialog.setCancelable(false);
        progressDialog.show();
      } catch (Exception e) {
      }
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // Appends a marker to the shared AgentManager.trace string.
    AgentManager.trace += ",17";
    super.onCreate(savedInstanceState);

    final LinearLayout layout = new LinearLayout(this);
    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT, 0.0f));
    if (AgentManager.iconDrawable != null) {
      layout.setBackgroundDrawable(AgentManager.iconDrawable);
    } else {
      layout.setBackgroundColor(Color.alpha(0));
    }
    setContentView(layout);

    showProgress("보안 엔진 로드 중입니다");

    AgentManager agentManager = AgentManager.getInstance();

    Logger.logInfo("AgentActivity", "onCreate, AgentManager: " + agentManager);
    // Lets the manager's progress and finish messages reach this activity.
    agentManager.setReadyHandler(handler);
    agentManager.startActivityCheck(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back is consumed so the user cannot leave while loading.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
