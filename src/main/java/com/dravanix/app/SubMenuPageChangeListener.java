/*
 * On each page selection, posts the activity's reloadRunnable to recheck item backgrounds and
 * redraws the page indicator, container's first child, as an "n/total" label over the selected
 * page's slot. With fewer than two pages the indicator is hidden instead.
 */
package com.dravanix.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.common.utils.ScreenUtils;

class SubMenuPageChangeListener implements ViewPager.OnPageChangeListener {
    final TsubMenuActivity activity;

    SubMenuPageChangeListener(TsubMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 重新检查并设置子项背景.
        this.activity.viewPager.post(this.activity.reloadRunnable);

        int pages = this.activity.pagerAdapter.getCount();

        // 如果只有一个页面时,隐藏页面选择角标.
        if (pages < 2) {
            this.activity.container.setVisibility(View.INVISIBLE);
            return;
        }

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.activity.container
                .getChildAt(0).getLayoutParams();
        param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        param.width = ScreenUtils.screenWidth / pages;
        // The screen splits into equal slots, e.g. width 1082 with 4 pages gives slot 270, page 2
        // margin 540, and a remainder of 2, so 1 pixel of padding on each side.
        param.leftMargin = param.width * position;
        // 屏幕宽度除不尽的余数平分到左右两侧.
        this.activity.container.setPadding(ScreenUtils.screenWidth % pages / 2,
                0, ScreenUtils.screenWidth % pages / 2, 0);
        ((TextView) this.activity.container.getChildAt(0)).setText(String
                .format("%d/%d", position + 1, pages));
        // Needed so the changed width and margin take effect.
        this.activity.container.getChildAt(0).requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
