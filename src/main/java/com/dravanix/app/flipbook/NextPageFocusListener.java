/*
 * Swaps the next-page button between its nextpage_selected and nextpage drawables, both taken from
 * coverFlow, as the button gains or loses focus.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class NextPageFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    NextPageFocusListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(activity.coverFlow.getDrawable("nextpage_selected"));
        } else {
            v.setBackground(activity.coverFlow.getDrawable("nextpage"));
        }
    }
}
