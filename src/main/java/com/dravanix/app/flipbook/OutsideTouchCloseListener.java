/*
 * Closes the settings panel when a touch lands outside it. The panel's bounds are the layout's
 * left and top plus the activity's settingsWidth and settingsHeight.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

class OutsideTouchCloseListener implements View.OnTouchListener {
    final StoryActivity activity;

    private final LinearLayout layout;

    OutsideTouchCloseListener(StoryActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public boolean onTouch(View v, MotionEvent event) {
        float _x = event.getX();
        float _y = event.getY();
        int _left = layout.getLeft();
        int _top = layout.getTop();
        // The right and bottom edges come from the activity's stored size. For left 100 and
        // settingsWidth 300, touches with x from 100 to 400 inclusive count as inside.
        int _right = _left + activity.settingsWidth;
        int _bottom = _top + activity.settingsHeight;
        // A touch outside the layout's bounds closes the settings panel
        if (!(_x >= _left && _x <= _right && _y >= _top && _y <= _bottom)) {
            activity.settingsView.setVisibility(View.GONE);
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCanPlayAudioFlag(true);
            activity.pendingFlag = false;
            activity.pageFlipListener.playPageSound(activity.flipView.getCurrentIndex());
        }
        // The touch is not consumed, so the view's own handling still runs after the panel closes.
        return false;
    }
}
