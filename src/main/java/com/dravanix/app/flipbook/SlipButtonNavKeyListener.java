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
     * Acts on key down only. Right (22) checks and left (21) unchecks the switch. Down (20) moves
     * focus to navView explicitly. Back (4) clicks layout and returns focus to settingsButton.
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
            } else if (keyCode == 20) {
                navView.requestFocus();
                return true;
            } else if (keyCode == 4) {
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        // Up (19), all key-up events and other keys fall through to default handling.
        return false;
    }
}
