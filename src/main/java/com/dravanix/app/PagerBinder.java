/*
 * Records the pager's adapter count and installs a PagerChangeListener. Call it after setAdapter,
 * because it reads getAdapter().
 */
package com.dravanix.app;

import com.dravanix.ui.myControl.MyViewPager;

class PagerBinder {
    private int pageCount;
    final StudyActivity activity;

    PagerBinder(StudyActivity activity) {
        this.activity = activity;
    }

    public void bindPager(MyViewPager myViewPager) {
        this.pageCount = myViewPager.getAdapter().getCount();
        myViewPager.setOnPageChangeListener(new PagerChangeListener(this));
    }
}
