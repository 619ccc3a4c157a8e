package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravanix.ui.myControl.LRNavigationView;

class NavigationKeyListener2 implements View.OnKeyListener {
    final PoetryActivity activity;
    private final LinearLayout layout;
    private final LRNavigationView navigationView;

    NavigationKeyListener2(PoetryActivity activity, LRNavigationView view, LinearLayout view2) {
        this.activity = activity;
        navigationView = view;
        layout = view2;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press acts once; the matching ACTION_UP falls
        // through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == 22) {//right
                navigationView.getRightView().performClick();
                navigationView.invalidate();
                return true;
            } else if (keyCode == 21) {//left
                navigationView.getLeftView().performClick();
                navigationView.invalidate();
                return true;
            } else if (keyCode == 20) {//down
                return true;
            } else if (keyCode == 4) {
                layout.performClick();

                activity.menuButton.requestFocus();
                return true;
            }
        }
        return false;
    }
}
