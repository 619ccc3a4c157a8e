/*
 * Handles the return button. On press, it plays the return sound and shows the selected drawable.
 * On release, it clicks the view, restores the normal drawable, and finishes the activity 200 ms
 * later through FinishActivityRunnable.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class ReturnButtonTouchListener implements View.OnTouchListener {
    final PoetryActivity activity;


    ReturnButtonTouchListener(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.uiHandler.post(new PlayReturnSoundRunnable(this));

            v.setBackground(activity.coverFlow.getDrawable("storybookreturn_selected"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn"));

            activity.uiHandler.postDelayed(new FinishActivityRunnable(this), 200);
        }
        return false;
    }
}
