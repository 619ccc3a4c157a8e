package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.LRNavigationView;
import com.dravanix.ui.myControl.SlipButton;

class SlipButtonNavKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    private final SlipButton button;
    private final LRNavigationView navView;
    private final LinearLayout layout;

    SlipButtonNavKeyListener(StoryActivity activity, SlipButton button, LRNavigationView navView, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.navView = navView;
        this.layout = layout;
    }

    /**
     * Acts on key down only. Right (KEYCODE_DPAD_RIGHT) checks and left (KEYCODE_DPAD_LEFT)
     * unchecks the switch. Down (KEYCODE_DPAD_DOWN) moves focus to navView explicitly. Back
     * (KEYCODE_BACK) clicks layout and returns focus to settingsButton.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                button.setCheck(true);
                button.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                button.setCheck(false);
                button.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                navView.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        // Up (KEYCODE_DPAD_UP), all key-up events and other keys fall through to default handling.
        return false;
    }
}
