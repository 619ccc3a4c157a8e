package com.dravanix.app;

import android.support.v4.view.cl;

class PagerChangeListener implements cl {
    final PagerBinder binder;

    PagerChangeListener(PagerBinder pagerBinder) {
        this.binder = pagerBinder;
    }

    @Override
    public void a(int position) {
        // On page selection, moves the pager's own index and the footer indicators to the new
        // position together.
        this.binder.activity.viewPager.setCurrentIndex(position);
        this.binder.activity.pageControl.updateIndicators(position);
    }

    /**
     * Scroll progress and scroll state changes are ignored.
     */
    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int i) {
    }
}
