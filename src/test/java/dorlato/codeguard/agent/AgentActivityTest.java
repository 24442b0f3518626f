/*
 * Drives AgentActivity through Robolectric. The activity is built with its own explicit intent,
 * and the test checks that its progress dialog shows the loading message and the retry button. It
 * then presses the negative button and accepts the confirmation dialog. Finally it expects the
 * shared AgentManager instance to be stopped and the activity to finish with RESULT_CANCELED.
 */
package dorlato.codeguard.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's engine-loading screen, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {
	@Test
	public void showsEngineLoading_andCancelAsksThenEndsCancelled() {
		AgentActivity activity = Robolectric.buildActivity(AgentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class)).setup().get();
		assertTrue(activity.progressDialog.isShowing());
		assertEquals("보안 엔진 로드 중입니다", shadowOf(activity.progressDialog).getMessage().toString());
		assertEquals("재시도", activity.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the confirmation dialog exists
		// before getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("취소하시겠습니까?\n", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle again so the cancel handling started by the confirmation's positive button
		// completes before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AgentManager.getInstance().stopped);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
