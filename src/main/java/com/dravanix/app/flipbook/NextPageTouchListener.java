/*
 * Handles touches on the next-page control. Down shows the pressed drawable. Up restores the
 * normal drawable and posts a NextPageTouchRunnable that turns the page forward.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class NextPageTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    NextPageTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Recolors activity.nextPageView rather than v. The page turns only on up.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.nextPageView.setBackground(activity.coverFlow.getDrawable("nextpage_selected"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.nextPageView.setBackground(activity.coverFlow.getDrawable("nextpage"));
            activity.messageHandler.post(new NextPageTouchRunnable(this));
        }
        // Returning false leaves every event to the view, so the view's own touch handling still
        // runs.
        return false;
    }
}
