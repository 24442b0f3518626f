/*
 * Supplies the pages of the AppGuide pager by inflating one of three fixed guide layouts for each
 * position, adding it to the container, and removing it again when the pager discards that page.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyritro.smart.wwms.R;

/**
 * 앱 가이드 화면의 페이저 어댑터
 */
class GuidePagerAdapter extends PagerAdapter {
	final AppGuide guide;
	private LayoutInflater inflater;
	
	GuidePagerAdapter(AppGuide guide) {
		this.guide = guide;
		
		inflater = guide.getLayoutInflater();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The count is read from the guide on every call, so it follows the current pageCount.
		return guide.pageCount;
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		
		switch (position) {
		case 0:
			view = inflater.inflate(R.layout.app_guide_1, null);
			break;
		case 1:
			view = inflater.inflate(R.layout.app_guide_2, null);
			break;
		case 2:
			view = inflater.inflate(R.layout.app_guide_3, null);
			break;
		}
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so an identity
		// comparison is enough to match them.
		return view == object;
	}
}
