package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;

class ConfirmKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    ConfirmKeyListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * DPAD center (23) or Enter (66) on key down becomes a click, and key up passes through.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 0) {
            if (keyCode == 23 || keyCode == 66) {
                v.performClick();
                return true;
            }
        }
        return false;
    }
}
