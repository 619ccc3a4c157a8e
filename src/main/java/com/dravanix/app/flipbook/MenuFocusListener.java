/*
 * Swaps the menu button's background between the coverFlow drawables menu_selected when it has
 * focus and menu when it does not. This matches the pressed look that MenuTouchListener sets.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class MenuFocusListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;


    MenuFocusListener(PoetryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(activity.coverFlow.getDrawable("menu_selected"));
        } else {
            v.setBackground(activity.coverFlow.getDrawable("menu"));
        }
    }


}
