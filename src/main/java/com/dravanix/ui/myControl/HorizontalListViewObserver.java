/*
 * Watches a HorizontalListView's adapter data. onChanged sets the view's dataChanged flag while
 * holding the view's own monitor, and onInvalidated calls reset; both then invalidate and request
 * a new layout.
 */
package com.dravanix.ui.myControl;

import android.database.DataSetObserver;

/**
 * 水平ListView监听类
 */
class HorizontalListViewObserver extends DataSetObserver {
    final HorizontalListView listView;
    
    HorizontalListViewObserver(HorizontalListView horizontallistview)
    {
        super();
        listView = horizontallistview;
    }

    @Override
    public void onChanged()
    {
        synchronized(listView)
        {
            listView.dataChanged = true;
        }
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated()
    {
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}
