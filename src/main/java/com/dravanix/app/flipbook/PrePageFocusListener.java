/*
 * Swaps the previous-page button between its prepage_selected and prepage drawables, both taken
 * from coverFlow, as the button gains or loses focus.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PrePageFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    PrePageFocusListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(activity.coverFlow.getDrawable("prepage_selected"));
        } else {
            v.setBackground(activity.coverFlow.getDrawable("prepage"));
        }
    }
}
