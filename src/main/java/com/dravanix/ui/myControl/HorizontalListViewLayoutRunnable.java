/*
 * Runnable that, when run, asks the given HorizontalListView to lay itself out again, so a
 * relayout can be posted to run later.
 */
package com.dravanix.ui.myControl;

/**
 * 水平ListView布局
 */
class HorizontalListViewLayoutRunnable implements Runnable{
    final HorizontalListView listView;
    
    HorizontalListViewLayoutRunnable(HorizontalListView horizontallistview){
        super();
        listView = horizontallistview;
    }
    
    @Override
    public void run(){
        listView.requestLayout();
    }
}
