/*
 * Page-change listener installed by PagerBinder. On each selection it stores the position in the
 * activity's MyViewPager and moves the page control's indicator there, and it ignores scroll
 * events.
 */
package com.dravanix.app;

import android.support.v4.view.ViewPager;

class PagerChangeListener implements ViewPager.OnPageChangeListener {
    final PagerBinder binder;

    PagerChangeListener(PagerBinder pagerBinder) {
        this.binder = pagerBinder;
    }

    @Override
    public void onPageSelected(int position) {
        this.binder.activity.viewPager.setCurrentIndex(position);
        this.binder.activity.pageControl.updateIndicators(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
