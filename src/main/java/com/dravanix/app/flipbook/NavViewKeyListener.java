package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.LRNavigationView;

class NavViewKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    private final LRNavigationView navView;
    private final LinearLayout layout;

    NavViewKeyListener(StoryActivity activity, LRNavigationView navView, LinearLayout layout) {
        this.activity = activity;
        this.navView = navView;
        this.layout = layout;
    }

    /**
     * Acts on key down only. Right (KEYCODE_DPAD_RIGHT) and left (KEYCODE_DPAD_LEFT) click
     * navView's right or left view. Down (KEYCODE_DPAD_DOWN) is swallowed so focus cannot leave
     * downward. Back (KEYCODE_BACK) clicks layout and refocuses settingsButton.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                navView.getRightView().performClick();
                navView.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                navView.getLeftView().performClick();
                navView.invalidate();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        return false;
    }
}
