/*
 * Popup showing the member name and last connect time stored in ConfigPrefs. Tapping the close
 * icon or the popup body closes it, and back is ignored. A one-minute timer armed in onResume runs
 * MainTopMarkFinishRunnable, and onDestroy removes it.
 */
package com.cyritro.smart.wwms.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;

public class MainTopMark extends BaseActivity {

	private TextView recentConnectDateView;
	private TextView customerIntroView;
	private android.os.Handler refreshHandler;
	private Runnable refreshRunnable;

	private LinearLayout personalizationView;

	/**
	 * Creates the handler and runnable once. Removing before posting means each resume restarts
	 * the 60 000 ms countdown instead of stacking runnables.
	 */
	public void resetRefreshTimer() {
		if(refreshHandler == null)
		{
			refreshHandler = new Handler();
			refreshRunnable = new MainTopMarkFinishRunnable(this);
		}

		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshHandler
			.postDelayed(refreshRunnable, 60 * 1000);
		}

	}

	/**
	 * Left empty so the back key does nothing; the popup leaves only through its listeners or the
	 * timer.
	 */
	@Override
	public void onBackPressed() {
		// 뒤로 가기 방지

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_top_mark);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		customerIntroView = (TextView) findViewById(R.id.iv_custormer_intro);
		recentConnectDateView = (TextView) findViewById(R.id.iv_recent_connect_date);
		personalizationView = (LinearLayout) findViewById(R.id.rl_popup_personalization_view);

		customerIntroView.setText(ConfigPrefs.getMemberName(context));
		// The stored last-login time is formatted into popup_personalization_text5.
		String recentDate = getString(R.string.popup_personalization_text5,
				ConfigPrefs.getKeyResentTime(context));

		recentConnectDateView.setText(recentDate);

		ImageView close = (ImageView) findViewById(R.id.iv_close);
		close.setOnClickListener(new MainTopMarkCloseClickListener(this));

		personalizationView.setOnClickListener(new MainTopMarkCloseClickListener(
				this));
	}

	@Override
	public void onResume() {
		super.onResume();

		resetRefreshTimer();

	}

	@Override
	public void onDestroy() {
		// Null until the first onResume, so the check covers destruction before the timer was ever
		// armed.
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
		super.onDestroy();
	}
}
