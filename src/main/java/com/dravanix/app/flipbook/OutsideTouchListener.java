/*
 * Dismisses the settings panel when a touch lands outside its bounds, then resumes the current
 * page's audio.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

class OutsideTouchListener implements View.OnTouchListener {
    final PoetryActivity activity;
    private final LinearLayout layout;



    OutsideTouchListener(PoetryActivity activity, LinearLayout view) {
        this.activity = activity;
        layout = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();
        int startW = layout.getLeft();
        int startH = layout.getTop();
        int endW = startW + activity.settingsWidth;
        int endH = startH + activity.settingsHeight;
        // The bounds are the layout's left and top plus the activity's settingsWidth and
        // settingsHeight, with the edges counted as inside. For example, left 100 and width 200
        // treat x from 100 to 300 as inside. Touches inside do nothing.
        if (xPos >= startW && xPos <= endW && yPos >= startH && yPos <= endH) {

        } else {
            // pendingFlag must be cleared before playPageSound, which returns early while it is
            // set.
            activity.settingsView.setVisibility(View.GONE);
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCanPlayAudioFlag(true);
            activity.pendingFlag = false;
            activity.pageProvider.playPageSound(activity.flipView.getCurrentIndex());
        }
        // Returns false so the touch still reaches other handlers.
        return false;
    }
}
