package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.SlipButton;

class SlipButtonKeyListener2 implements View.OnKeyListener {
    final StoryActivity activity;

    private final SlipButton button;
    private final LinearLayout layout;

    SlipButtonKeyListener2(StoryActivity activity, SlipButton button, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.layout = layout;
    }

    /**
     * Acts on key down only. Right (22) checks, left (21) unchecks and up (19) is swallowed so
     * focus stays. Back (4) clicks layout and refocuses settingsButton.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 0) {
            if (keyCode == 22) {
                button.setCheck(true);
                button.invalidate();
                return true;
            } else if (keyCode == 21) {
                button.setCheck(false);
                button.invalidate();
                return true;
            } else if (keyCode == 19) {
                return true;
            } else if (keyCode == 4) {
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        // Key-up events and all other keys fall through.
        return false;
    }
}
