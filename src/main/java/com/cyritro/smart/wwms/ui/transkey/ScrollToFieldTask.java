/*
 * Runs after a field switch to keep the current edit box clear of the keypad. It stores the
 * current scroll as scrollOffset, which collapseSpacer later scrolls back to. It grows the spacer
 * to the keypad height plus 20dp when the content and keypad overflow the viewport, then posts a
 * ScrollOffsetTask if the box would sit under the keypad.
 */
package com.cyritro.smart.wwms.ui.transkey;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.cyritro.smart.common.util.ViewUtils;

// 입력 필드가 키패드에 가려지지 않도록 스크롤
class ScrollToFieldTask implements Runnable {

    private final View view;
	final CustomTransKeyActivity activity;

	ScrollToFieldTask(CustomTransKeyActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {

		final View editbox = this.activity.editBoxes.get(this.activity.currentIndex);
		final int scrollViewHeight      = this.activity.scrollView.getHeight();
		final int rootHeight            = this.activity.contentLayout.getHeight();
		final int keypadHeight          = this.activity.keypadContainer.getHeight();
		final int scroll             	= this.activity.scrollView.getScrollY();

		final int top                   = ViewUtils.getOffsetInParent(this.activity.contentLayout, view);

		// 입력 상자 하단 위치
		final int bot                   = top + editbox.getHeight();

		this.activity.scrollOffset = scroll;

		// 콘텐츠와 키패드를 합한 높이가 스크롤뷰보다 크면 스페이서로 공간 확보
		if (scrollViewHeight < (rootHeight + keypadHeight)) {
			ViewGroup.LayoutParams p = this.activity.dummyView.getLayoutParams();
			p.height = keypadHeight + ViewUtils.dpToPx(this.activity.context, 20);
			this.activity.dummyView.setLayoutParams(p);
		}

		// 입력 상자가 키패드에 가려지면 스크롤
		if (scrollViewHeight - keypadHeight < bot - scroll) {
			// For example, with viewport 1000, keypad 400, bot 800 and scroll 100, 700 exceeds
			// 600, so the target becomes 800 + 400 - 1000 = 200.
			new Handler().post(new ScrollOffsetTask(this, bot, keypadHeight, scrollViewHeight));
		}

	}
}
