/*
 * Marks keyboard focus by giving a focused view the imageview_focuse background and removing the
 * background when focus leaves.
 */
package com.dravanix.app.flipbook;

import android.view.View;

import com.dravanix.R;

class FocusHighlightListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;


    FocusHighlightListener(PoetryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.imageview_focuse);
        } else {
            v.setBackground(null);
        }
    }
}
