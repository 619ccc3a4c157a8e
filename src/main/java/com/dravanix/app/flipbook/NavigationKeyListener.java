/*
 * Handles key presses on a view beside a slide switch. On key down, right checks and left unchecks
 * the SlipButton and redraws it, down moves focus to the navigation view, and back clicks the
 * layout and then focuses the activity's menu button. These four keys are consumed; any other key
 * and every key-up return false so normal handling continues.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.LRNavigationView;
import com.dravanix.ui.myControl.SlipButton;

class NavigationKeyListener implements View.OnKeyListener {
    final PoetryActivity activity;
    private final SlipButton button;
    private final LRNavigationView navView;
    private final LinearLayout layout;

    NavigationKeyListener(PoetryActivity activity, SlipButton button,
                          LRNavigationView navView, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.navView = navView;
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                button.setCheck(true);
                // The redraw is needed for the new check state to show.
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
                // The layout's click runs before focus moves to the menu button.
                layout.performClick();
                activity.menuButton
                        .requestFocus();
                return true;
            }
        }
        return false;
    }


}
