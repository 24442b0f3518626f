/*
 * Slides the last child, the content, to the right by 80% of the layout's width, which uncovers
 * the first child. menuOpened flips as soon as an open or close starts, so repeated calls are
 * ignored and toggle always picks the opposite action. While the menu is open, touches on the
 * content close it and are consumed, so the content itself receives no touches.
 */
package com.cyritro.smart.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 카테고리 메뉴 슬라이딩 레이아웃.
 * 첫 번째 자식은 메뉴, 두 번째 자식은 컨텐츠이며, 메뉴를 열면 컨텐츠가 옆으로 밀려 메뉴가 보인다.
 * 열기 시작할 때 104, 닫기 시작할 때(어두운 배경을 숨길 때) 106, 완전히 닫히면 100을 알린다.
 */
public class SlidingLayout extends FrameLayout {

	/** 열기 시작 */
	public static final int MENU_OPENING = 104;
	/** 닫기 시작 */
	public static final int MENU_CLOSING = 106;
	/** 닫힘 완료 */
	public static final int MENU_CLOSED = 100;

	/**
	 * Animation length in milliseconds for both opening and closing.
	 */
	private static final int DURATION = 250;

	private ProgressListener listener;

	private boolean menuOpened;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEventListener(ProgressListener listener) {
		this.listener = listener;
	}

	public boolean isMenuOpened() {
		return menuOpened;
	}

	public void toggle() {
		if (menuOpened) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void openMenu() {
		if (menuOpened) {
			return;
		}
		menuOpened = true;
		notifyProgress(MENU_OPENING);
		// The content moves to 80% of the current width: for a width of 1000 px, translationX
		// animates to 800.
		slide(getWidth() * 0.8f).start();
	}

	public void closeMenu() {
		if (!menuOpened) {
			return;
		}
		menuOpened = false;
		notifyProgress(MENU_CLOSING);
		// Closing animates translationX back to 0 from wherever it currently is, so it also works
		// partway through an opening animation.
		ObjectAnimator animator = slide(0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// If openMenu ran again before this animation ended, the menu is open, and
				// MENU_CLOSED is not reported.
				if (!menuOpened) {
					notifyProgress(MENU_CLOSED);
				}
			}
		});
		animator.start();
	}

	private ObjectAnimator slide(float x) {
		return ObjectAnimator.ofFloat(content(), "translationX", x).setDuration(DURATION);
	}

	/** 메뉴가 열린 상태에서 컨텐츠를 누르면 메뉴를 닫는다. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch at or right of the content's translated left edge counts as a touch on the
		// content: with translationX 800, a touch at x=850 closes the menu, while one at x=300
		// reaches the menu.
		if (menuOpened && ev.getX() >= content().getTranslationX()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				closeMenu();
			}
			// The whole gesture is intercepted, not only the down event, so no part of it reaches
			// the content's children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the menu is open, every touch that reaches this layout is consumed.
		return menuOpened || super.onTouchEvent(ev);
	}

	private View content() {
		// The content is always the last child; with a single child, that child is both menu and
		// content.
		return getChildAt(getChildCount() - 1);
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
