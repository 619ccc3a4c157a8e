/*
 * Scrolls the thumbnail strip to x equal to page times thumbnailParams.width. For example, page 4
 * with a width of 150 scrolls to x 600.
 */
package com.dravanix.app.flipbook;

import android.widget.HorizontalScrollView;

class ScrollToPageRunnable implements Runnable {
    final PoetryActivity activity;
    private final int page;
    private final HorizontalScrollView scrollView;

    ScrollToPageRunnable(PoetryActivity activity, HorizontalScrollView view, int pgno) {
        this.activity = activity;
        scrollView = view;
        page = pgno;
    }

    @Override
    public void run() {
        scrollView.scrollTo(page * activity.thumbnailParams.width, 0);

    }
}
