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
     * Acts on key down only. Right (22) and left (21) click navView's right or left view. Down
     * (20) is swallowed so focus cannot leave downward. Back (4) clicks layout and refocuses
     * settingsButton.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 0) {
            if (keyCode == 22) {
                navView.getRightView().performClick();
                navView.invalidate();
                return true;
            } else if (keyCode == 21) {
                navView.getLeftView().performClick();
                navView.invalidate();
                return true;
            } else if (keyCode == 20) {
                return true;
            } else if (keyCode == 4) {
                layout.performClick();
                activity.menuView.requestFocus();
                return true;
            }
        }
        return false;
    }
}
