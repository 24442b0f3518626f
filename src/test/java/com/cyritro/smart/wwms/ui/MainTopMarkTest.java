/*
 * Checks the personalization popup activity MainTopMark. storeMember saves a member name and a
 * last-login time to ConfigPrefs before each test, so a freshly built activity shows them during
 * setup. The tests check both text views, show that a back press leaves the popup open while a
 * timer closes it after about a minute, and show that the close icon or a tap on the panel
 * finishes it at once.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTopMarkTest {

	/**
	 * The preferences are written before any activity is built because the activity reads them as
	 * it is created. The time string must then appear unchanged inside the formatted resource
	 * string.
	 */
	@Before
	public void storeMember() {
		ConfigPrefs.setMemberName(RuntimeEnvironment.getApplication(), "홍길동");
		ConfigPrefs.setKeyResentTime(RuntimeEnvironment.getApplication(), "2024.05.01 10:20");
	}

	@Test
	public void greetsTheMemberAndClosesAfterAMinute() {
		MainTopMark mark = Robolectric.buildActivity(MainTopMark.class).setup().get();
		assertEquals("홍길동", ((TextView) mark.findViewById(R.id.iv_custormer_intro)).getText().toString());
		assertEquals(mark.getString(R.string.popup_personalization_text5, "2024.05.01 10:20"),
				((TextView) mark.findViewById(R.id.iv_recent_connect_date)).getText().toString());
		// The back press shows that the popup stays open; only the timer finishes it.
		mark.onBackPressed();
		// Idling the main looper for 59 seconds and then 2 more brackets the close delay. The
		// popup is not finishing at 59 s but is finishing by 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
		assertFalse(mark.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(mark.isFinishing());
	}

	@Test
	public void closeButtonAndPanelTapFinish() {
		MainTopMark mark = Robolectric.buildActivity(MainTopMark.class).setup().get();
		mark.findViewById(R.id.iv_close).performClick();
		assertTrue(mark.isFinishing());
		// A second activity is needed because the first is already finishing after the close
		// click.
		MainTopMark other = Robolectric.buildActivity(MainTopMark.class).setup().get();
		other.findViewById(R.id.rl_popup_personalization_view).performClick();
		assertTrue(other.isFinishing());
	}
}
