/*
 * Maps remote keys on PoetryActivity's navigation view. Left and right click the view's side views
 * and redraw it, down is swallowed, and BACK clicks the given layout, then moves focus to the
 * activity's menu button.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.LRNavigationView;

class PoetryNavViewKeyListener implements View.OnKeyListener {
    final PoetryActivity activity;
    private final LinearLayout layout;
    private final LRNavigationView navigationView;

    PoetryNavViewKeyListener(PoetryActivity activity, LRNavigationView navigationView, LinearLayout layout) {
        this.activity = activity;
        this.navigationView = navigationView;
        this.layout = layout;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press acts once; the matching ACTION_UP falls
        // through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//right
                navigationView.getRightView().performClick();
                // Redraws the navigation view after its side view was clicked.
                navigationView.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//left
                navigationView.getLeftView().performClick();
                navigationView.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//down
                // Down is consumed without any action, so focus cannot move down out of the
                // navigation view.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                layout.performClick();

                // Focus is requested after the layout's click, so it ends on the menu button
                // whatever that click did.
                activity.menuButton.requestFocus();
                return true;
            }
        }
        // Up and any other key are left to the default handling.
        return false;
    }
}
