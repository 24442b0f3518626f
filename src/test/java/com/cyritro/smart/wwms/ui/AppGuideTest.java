/*
 * Drives the three-page app guide through its prev and next buttons. It checks that each button
 * hides at its end of the pager and that back does not leave the guide. It also checks that the
 * start button records the guide as shown, returns RESULT_OK and finishes.
 */
package com.cyritro.smart.wwms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppGuideTest {

	@Test
	public void pagesThroughTheGuideAndStartRecordsItAsShown() {
		ActivityController<AppGuide> controller = Robolectric.buildActivity(AppGuide.class).setup();
		AppGuide guide = controller.get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		View prev = guide.findViewById(R.id.bt_step_prev);
		View next = guide.findViewById(R.id.bt_step_next);
		assertEquals(3, pager.getAdapter().getCount());
		// On the first page nothing comes before, so the prev button starts hidden.
		assertEquals(View.GONE, prev.getVisibility());

		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, prev.getVisibility());
		// Checks which drawable resource the prev button's background was created from once it
		// becomes visible.
		assertEquals(R.drawable.btn_coachmark_02, shadowOf(prev.getBackground()).getCreatedFromResId());
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, next.getVisibility());
		// On the last page next is hidden, and a click on it leaves the pager at index 2.
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		prev.performClick();
		assertEquals(1, pager.getCurrentItem());

		// Back does not finish the guide; only the start button ends it.
		guide.onBackPressed();
		assertEquals(false, guide.isFinishing());

		guide.findViewById(R.id.btn_start).performClick();
		assertTrue(ConfigPrefs.isHasShownAppGuide(guide));
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		assertTrue(guide.isFinishing());
	}
}
