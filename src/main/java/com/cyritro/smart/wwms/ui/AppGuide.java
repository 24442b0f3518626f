/*
 * A portrait-only three-page guide in a ViewPager with previous, next and start buttons. Start
 * records in ConfigPrefs that the guide was shown, returns RESULT_OK and closes.
 */
package com.cyritro.smart.wwms.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

public class AppGuide extends BaseActivity implements View.OnClickListener {

	private ViewPager pager;

	/**
	 * Upper bound for next: from page 2, 2 + 1 < 3 is false, so next stays put.
	 */
	int pageCount = 3; // 페이지
	int currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_app_guide);

		currentPage = 0;

		Button prevButton = (Button) findViewById(R.id.bt_step_prev);
		Button nextButton = (Button) findViewById(R.id.bt_step_next);

		pager = (ViewPager) findViewById(R.id.view_pager);
		// With three pages, keeping two pages on each side holds every page in memory.
		pager.setOffscreenPageLimit(2);

		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this);
		pager.setAdapter(pagerAdapter);

		CoachMarkPageListener listener = new CoachMarkPageListener(this, prevButton, nextButton);
		pager.setOnPageChangeListener(listener);

		Button startBtn = (Button) findViewById(R.id.btn_start);
		startBtn.setOnClickListener(this);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Empty body: the back key neither pages back nor closes the guide, so start is the only way
	 * out.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_step_prev:
				if (currentPage > 0) {
					pager.setCurrentItem(currentPage - 1);
				}
				break;

			case R.id.bt_step_next:
				if ((currentPage + 1) < pageCount) {
					pager.setCurrentItem(currentPage + 1);
				}
				break;

			case R.id.btn_start:
				ConfigPrefs.setHasShownAppGuide(activity, true);
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

}
