/*
 * Recolors every child of the navigation view's container together whenever focus changes. On
 * gaining focus, each child gets the download_status_download_shape drawable; on losing focus,
 * each gets a solid color.
 */
package com.dravanix.app.flipbook;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.myControl.LRNavigationView;

class NavigationFocusListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;
    private final LRNavigationView navigationView;

    NavigationFocusListener(PoetryActivity activity, LRNavigationView view) {
        this.activity = activity;
        navigationView = view;
    }

    public void onFocusChange(View v, boolean b) {
        if (b) {
            int i = 0;
            for (i = 0; i < navigationView.getContaintViews().getChildCount(); i++) {
                navigationView.getContaintViews().getChildAt(i).setBackgroundResource(R.drawable.download_status_download_shape);
            }
        } else {
            int i = 0;
            for (i = 0; i < navigationView.getContaintViews().getChildCount(); i++) {
                // The color is ARGB with alpha FF, so it is fully opaque.
                navigationView.getContaintViews().getChildAt(i).setBackgroundColor(0xFF1A94C5);
            }
        }
    }
}
