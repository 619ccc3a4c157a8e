/*
 * Runnable that builds the page view for the widget's current index through its adapter, stores
 * that same view as both turn page and back page, hides it and adds it to the widget.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

/**
 * Helper to initialize page views
 */
class PageViewInitializer implements Runnable {
    final PageWidget pageWidget;

    PageViewInitializer(PageWidget widget) {
        this.pageWidget = widget;
    }

    @Override
    public void run() {
        pageWidget.turnPage = pageWidget.adapter.getView(
                pageWidget.currentIndex, null, null);
        pageWidget.backPage = pageWidget.turnPage;
        pageWidget.turnPage.setVisibility(View.INVISIBLE);
        pageWidget.backPage.setVisibility(View.INVISIBLE);
        pageWidget.addView(pageWidget.turnPage);
    }
}
