/*
 * Shows the return button's storybookreturn_selected drawable while it has focus and
 * storybookreturn otherwise. These match the pressed and released states in
 * ReturnButtonTouchListener.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class ReturnButtonFocusListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;

    ReturnButtonFocusListener(PoetryActivity poetryActivity) {
        activity = poetryActivity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn_selected"));
        } else {
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn"));
        }
    }


}
