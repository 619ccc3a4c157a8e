/*
 * Lets the D-pad drive a SlipButton in the settings panel by setting its check state directly.
 * Back closes the panel by clicking the supplied layout.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.SlipButton;

class StorySlipButtonKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    private final SlipButton button;
    private final LinearLayout layout;

    StorySlipButtonKeyListener(StoryActivity activity, SlipButton button, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.layout = layout;
    }

    /**
     * Acts on key down only. Right (KEYCODE_DPAD_RIGHT) checks, left (KEYCODE_DPAD_LEFT) unchecks
     * and up (KEYCODE_DPAD_UP) is swallowed so focus stays. Back (KEYCODE_BACK) clicks layout and
     * refocuses settingsButton.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                button.setCheck(true);
                // invalidate redraws the switch right after setCheck, so the new state shows at
                // once.
                button.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                button.setCheck(false);
                button.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Closing depends on the layout's own click listener; focus then moves to the
                // activity's menuView.
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        // Key-up events and keys such as down are not consumed, so default focus handling gets
        // them.
        return false;
    }
}
