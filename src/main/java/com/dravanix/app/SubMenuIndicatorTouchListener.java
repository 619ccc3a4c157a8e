/*
 * On a touch down over the page indicator, jumps the pager to the page under the finger; returning
 * false lets the touch continue.
 */
package com.dravanix.app;

import android.view.MotionEvent;
import android.view.View;

class SubMenuIndicatorTouchListener implements View.OnTouchListener {
    final TsubMenuActivity activity;

    SubMenuIndicatorTouchListener(TsubMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // The slot width is the indicator label's width, e.g. with padding 2 and width 270, x =
        // 700 gives (700 − 2) / 270 = page index 2.
        int index = (int) ((event.getX() - this.activity.container.getPaddingLeft())
                / this.activity.container.getChildAt(0).getWidth());
        if (this.activity.viewPager.getCurrentItem() != index) {
            this.activity.viewPager.setCurrentItem(index);
        }
        return false;
    }
}
