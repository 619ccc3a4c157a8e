/*
 * Runnable that builds the view for the widget's current page from its adapter. It uses that
 * single view as both prevView and nextView, hides it and adds it to the widget.
 */
package com.dravanix.ui.myControl;

import android.view.View;

/**
 * 翻页效果布局
 */
class PageWidgetLayoutRunnable implements Runnable {
    final PageWidget widget;
    
    PageWidgetLayoutRunnable(PageWidget pagewidget){
        super();
        widget = pagewidget;
    }
    
    @Override
    public void run(){
        widget.prevView = widget.adapter.getView(widget.currentIndex,null,null);
        widget.nextView = widget.prevView;
        widget.prevView.setVisibility(View.INVISIBLE);
        widget.nextView.setVisibility(View.INVISIBLE);
        widget.addView(widget.prevView);
    }
}
