/*
 * Gives the previous-page control a pressed drawable on touch down and restores it on release.
 * Unlike the next-page listener, it recolors the touched view v itself.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class PrePageTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    PrePageTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * The page turns only on up, and the turn is posted to the handler.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackground(activity.coverFlow.getDrawable("prepage_selected"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackground(activity.coverFlow.getDrawable("prepage"));
            activity.messageHandler.post(new PrePageTouchRunnable(this));
        }
        // Events are not consumed, so the view's own touch handling still runs.
        return false;
    }
}
