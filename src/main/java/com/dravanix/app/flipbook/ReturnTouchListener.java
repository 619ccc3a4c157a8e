/*
 * Handles the return button. Down plays the return sound and shows the pressed drawable. Up
 * performs a click, restores the drawable and schedules a FinishRunnable.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class ReturnTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    ReturnTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.messageHandler.post(new ReturnClickSoundRunnable(this));
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn_selected"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn"));
            // The 200 ms delay puts FinishRunnable after the click and after the sound already
            // posted to messageHandler.
            activity.messageHandler.postDelayed(new FinishRunnable(this), 200);
        }
        return false;
    }
}
