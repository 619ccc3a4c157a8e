/*
 * Ties list scrolling to the owner's moduleSelector. onScroll does nothing, so all the work
 * happens when the scroll state changes.
 */
package com.dravanix.app;

import android.widget.AbsListView;

class PageScrollListener implements AbsListView.OnScrollListener {
    final ItemDetailFragment owner;

    PageScrollListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Loading pauses during touch scroll and fling; at idle the visible range is passed on before
     * loading resumes.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // These are adapter indexes of the rows on screen; with rows 10 to 17 showing,
                // setVisibleRange gets (10, 17).
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                // The range is set before waking, so the wake happens with the new window already
                // in place.
                this.owner.moduleSelector.setVisibleRange(first, last);
                this.owner.moduleSelector.wakeWaiters();
                return;
            case SCROLL_STATE_TOUCH_SCROLL:
                // Touch scroll and fling are handled alike; only reaching idle passes a range on
                // and wakes the selector.
                this.owner.moduleSelector.disableLoading();
                return;
            case SCROLL_STATE_FLING:
                this.owner.moduleSelector.disableLoading();
                return;
            default:
                return;
        }
    }
}
