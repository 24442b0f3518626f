/*
 * Keeps the focused field of SecurityCardTransKeyActivity visible above its keypad. The field's
 * bottom in contentView is extended by the label height plus 10 when param.showLengthLabel is set
 * and a label exists. The task saves the current scroll as scrollOffset and enlarges the spacer to
 * the keypad height plus 20dp when content plus keypad exceed the viewport. It then posts
 * SecurityCardScrollOffsetTask if that bottom lies below the keypad's top edge.
 */
package com.cyritro.smart.wwms.ui.transkey;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.smart.common.util.ViewUtils;
import com.cyritro.smart.wwms.common.data.TransKeyParam;

class SecurityCardScrollTask implements Runnable {

	private final TransKeyParam param;
	private final TextView label;
	private final android.view.View view;
	final SecurityCardTransKeyActivity activity;

	SecurityCardScrollTask(SecurityCardTransKeyActivity activity, TransKeyParam param, TextView label, android.view.View view) {
		this.activity = activity; this.param = param; this.label = label; this.view = view;
	}

	@Override
	public void run() {

		final int scrollViewHeight      = this.activity.scrollView.getHeight();
		final int rootHeight            = this.activity.contentView.getHeight();
		final int keypadHeight          = this.activity.keypadContainer.getHeight();
		final int scroll             	= this.activity.scrollView.getScrollY();

		int bot = 0;

		// 입력 길이 표시가 있으면 그 높이와 여백(10)까지 포함
		if(param.showLengthLabel && label!=null) {
			final int top = ViewUtils.getOffsetInParent(this.activity.contentView, view);
			// For example, with top 500, view 60 and label 30, bot = 500 + 60 + 30 + 10 = 600.
			bot = top + view.getHeight() + label.getHeight() + 10;
		}else {
			final int top = ViewUtils.getOffsetInParent(this.activity.contentView, view);
			bot = top + view.getHeight();
		}

		this.activity.scrollOffset = scroll;

		// 콘텐츠와 키패드를 합한 높이가 스크롤뷰보다 크면 스페이서로 공간 확보
		if (scrollViewHeight < (rootHeight + keypadHeight)) {
			ViewGroup.LayoutParams p = this.activity.dummyView.getLayoutParams();
			p.height = keypadHeight + ViewUtils.dpToPx(this.activity.context, 20);
			this.activity.dummyView.setLayoutParams(p);
		}

		// 입력 상자가 키패드에 가려지면 스크롤
		if (scrollViewHeight - keypadHeight < bot - scroll) {
			// With viewport 1000, keypad 400 and scroll 0, a bot of 600 does not exceed 600, so no
			// scroll is posted.
			new Handler().post(new SecurityCardScrollOffsetTask(this, bot, keypadHeight, scrollViewHeight));
		}

	}
}
