/*
 * Scrolls a horizontal strip to x = position × pageThumbParams.width, with the width read when the
 * runnable runs. For example, position 3 with width 120 scrolls to 360.
 */
package com.dravanix.app.flipbook;

import android.widget.HorizontalScrollView;

class ScrollToPositionRunnable implements Runnable {
    final StoryActivity activity;

    private final HorizontalScrollView scrollView;
    private final int position;

    ScrollToPositionRunnable(StoryActivity activity, HorizontalScrollView scrollView, int position) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.position = position;
    }

    public void run() {
        scrollView.scrollTo(position * (activity.pageThumbParams.width), 0);
    }
}
