/*
 * Checks the install-referrer path. A Play Store INSTALL_REFERRER broadcast must reach
 * ReferrerReceiver, and the receiver must start QuatavoIntentService. The test then runs that
 * service's onHandleIntent itself and inspects what was stored and which ad-service calls
 * AdServiceRecorder captured. A recommend call is expected only when ActionCache already holds a
 * recommend app id.
 */
package kr.co.quatavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdServiceRecorder;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Play Store's broadcast, then the service the receiver started, as the device would run them. */
	private void installReferrer(String rawReferrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", rawReferrer));
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the first service the broadcast started, which must be QuatavoIntentService or the
		// next assertion fails.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QuatavoIntentService.class.getName(), started.getComponent().getClassName());
		// buildService only creates the service, so onHandleIntent is called directly with the
		// intent the receiver started.
		Robolectric.buildService(QuatavoIntentService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void referrerWithNicknameAndAppIdIsRecommended() {
		new ActionCache(app).setRecommendAppId("QV-APP");

		// The referrer is sent URL-encoded, as Play sends it; the assertion below expects it
		// stored decoded, so cs_nickname%3Dhong%26... becomes cs_nickname=hong&...
		installReferrer("cs_nickname%3Dhong%26cs_recommend_path%3Dkakao");

		assertEquals("cs_nickname=hong&cs_recommend_path=kakao", ReferrerReceiver.getReferrer(app));
		List<String> calls = AdServiceRecorder.calls();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("Quatavo.recommend appId=QV-APP nickname=hong path=kakao"));
	}

	@Test
	public void withoutAppIdNothingIsRecommended() {
		// No app id is stored in this test, so the nickname is still saved but no ad-service call
		// may be recorded.
		installReferrer("cs_nickname%3Dhong");

		assertEquals("hong", ReferrerReceiver.getRecommendNickname(app));
		assertTrue(AdServiceRecorder.calls().isEmpty());
	}
}
