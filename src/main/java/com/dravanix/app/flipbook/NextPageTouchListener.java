package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class NextPageTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    NextPageTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Recolors activity.nextPageView rather than v. Action 0 is down and 1 is up, and the page
     * turns only on up.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 0) {
            activity.nextPageView.setBackground(activity.coverFlow.getDrawable("nextpage_selected"));
        } else if (event.getAction() == 1) {
            activity.nextPageView.setBackground(activity.coverFlow.getDrawable("nextpage"));
            activity.messageHandler.post(new NextPageTouchRunnable(this));
        }
        return false;
    }
}
