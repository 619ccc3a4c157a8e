/*
 * Recolors every child of the navigation view's content container as the view gains or loses
 * focus: a shape drawable while focused, and a fixed solid color otherwise.
 */
package com.dravanix.app.flipbook;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.myControl.LRNavigationView;

class NavViewFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    private final LRNavigationView navView;

    NavViewFocusListener(StoryActivity activity, LRNavigationView navView) {
        this.activity = activity;
        this.navView = navView;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The child count is read again on each pass; if there are no children, nothing
            // changes.
            for (int i = 0; i < navView.getContaintViews().getChildCount(); i++) {
                navView.getContaintViews().getChildAt(i).setBackgroundResource(R.drawable.download_status_download_shape);
            }
        } else {
            for (int i = 0; i < navView.getContaintViews().getChildCount(); i++) {
                navView.getContaintViews().getChildAt(i).setBackgroundColor(0xFF1A94C5);
            }
        }
    }
}
