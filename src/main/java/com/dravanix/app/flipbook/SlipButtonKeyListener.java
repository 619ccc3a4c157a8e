/*
 * Key listener for the slide switch itself. On key down, right checks and left unchecks the
 * SlipButton and redraws it, up is consumed so focus does not move, and back clicks the layout and
 * then focuses the activity's menu button. Other keys and every key-up return false.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.SlipButton;

class SlipButtonKeyListener implements View.OnKeyListener {
    final PoetryActivity activity;
    private final SlipButton button;

    private final LinearLayout layout;

    SlipButtonKeyListener(PoetryActivity activity,  SlipButton button, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.layout = layout;
    }

    @Override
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
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                layout.performClick();
                activity.menuButton
                        .requestFocus();
                return true;
            }
        }
        return false;
    }       
    
}
