/*
 * Keeps the coach-mark guide's current page and its two navigation buttons in step with the
 * ViewPager. Each selected page writes its index into AppGuide.currentPage and sets which buttons
 * show and which backgrounds they carry. Scroll and scroll-state callbacks are ignored, so only a
 * finished page selection changes anything.
 */
package com.cyritro.smart.wwms.ui;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.cyritro.smart.wwms.R;

/**
 * 코치마크의 페이지 변경 리스너 구현
 *
 */
class CoachMarkPageListener implements ViewPager.OnPageChangeListener {
    /**
     * Shared guide whose currentPage field this listener overwrites on each handled page
     * selection.
     */
    final AppGuide guide;
    private final Button leftButton;
    private final Button rightButton;

    CoachMarkPageListener(final AppGuide guide, Button leftButton,
                          Button rightButton) {
        this.guide = guide;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        // Page 0 hides the left button, page 2 hides the right, and page 1 shows both. Page 3 only
        // records the index, so the buttons keep whatever page 2 set. Any other position changes
        // nothing, not even currentPage.
        switch (position) {
            case 0:
                guide.currentPage = 0;
                leftButton.setVisibility(Button.GONE);
                rightButton.setVisibility(Button.VISIBLE);

                // Backgrounds are set only on buttons visible on that page; a hidden button keeps
                // its last drawable until a later page sets it again.
                rightButton.setBackgroundResource(R.drawable.btn_coachmark_01);

                break;

            case 1:
                guide.currentPage = 1;
                leftButton.setVisibility(Button.VISIBLE);
                rightButton.setVisibility(Button.VISIBLE);

                leftButton.setBackgroundResource(R.drawable.btn_coachmark_02);
                rightButton.setBackgroundResource(R.drawable.btn_coachmark_03);

                break;

            case 2:
                guide.currentPage = 2;
                leftButton.setVisibility(Button.VISIBLE);
                rightButton.setVisibility(Button.GONE);
                leftButton.setBackgroundResource(R.drawable.btn_coachmark_04);

                break;

            case 3:
                guide.currentPage = 3;
                break;
        }
    }
    
}
