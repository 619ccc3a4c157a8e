package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;

class ConfirmKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    ConfirmKeyListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * DPAD center (KEYCODE_DPAD_CENTER) or Enter (KEYCODE_ENTER) on key down becomes a click, and
     * key up passes through.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }
        }
        return false;
    }
}
