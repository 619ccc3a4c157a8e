package com.dravanix.app;

import android.widget.AbsListView;

/**
 * Once the right list stops, the cover loader is kept to the rows in sight.
 */
class DetailScrollListener implements AbsListView.OnScrollListener {
    final DownloadActivity activity;

    DetailScrollListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            this.activity.updateVisibleItems();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
