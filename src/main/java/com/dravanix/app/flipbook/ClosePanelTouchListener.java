/*
 * Drives the close button by touch. Pressing swaps in the close_selected drawable from coverFlow.
 * Releasing restores the normal drawable and closes the settings panel with the same steps
 * ClosePanelClickListener uses.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class ClosePanelTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    ClosePanelTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackground(activity.coverFlow.getDrawable("close_selected"));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackground(activity.coverFlow.getDrawable("close"));
                activity.settingsView.setVisibility(View.GONE);
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCanPlayAudioFlag(true);
                activity.pendingFlag = false;
                activity.pageFlipListener.playPageSound(activity.flipView.getCurrentIndex());
                break;
        }
        // Every event is consumed, so the view's own touch and click handling never sees this
        // sequence.
        return true;
    }
}
