package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class ReturnTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    ReturnTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Down queues the return sound and shows the selected drawable. Up clicks v immediately, then
     * posts FinishRunnable 200 ms later. Returning false keeps the event unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 0) {
            activity.handler.post(new ReturnClickSoundRunnable(this));
            v.setBackground(activity.skinLoader.getDrawable("storybookreturn_selected"));
        } else if (event.getAction() == 1) {
            v.performClick();
            v.setBackground(activity.skinLoader.getDrawable("storybookreturn"));
            activity.handler.postDelayed(new FinishRunnable(this), 200);
        }
        return false;
    }
}
