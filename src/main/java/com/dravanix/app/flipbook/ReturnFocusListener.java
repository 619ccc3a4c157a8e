/*
 * Swaps the return button between its storybookreturn_selected and storybookreturn drawables, both
 * taken from coverFlow, as it gains or loses focus.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class ReturnFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    ReturnFocusListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn_selected"));
        } else {
            v.setBackground(activity.coverFlow.getDrawable("storybookreturn"));
        }
    }
}
