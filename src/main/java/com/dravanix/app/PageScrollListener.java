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
     * Loading pauses during touch scroll (1) and fling (2); at idle (0) the visible range is
     * passed on before loading resumes.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 0:
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                this.owner.moduleSelector.setVisibleRange(first, last);
                this.owner.moduleSelector.wakeWaiters();
                return;
            case 1:
                this.owner.moduleSelector.disableLoading();
                return;
            case 2:
                this.owner.moduleSelector.disableLoading();
                return;
            default:
                return;
        }
    }
}
