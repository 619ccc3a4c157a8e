/*
 * Gives whichever view it is attached to a focus frame while focused and a plain background
 * otherwise. It styles the reporting view itself, so one instance can serve many views.
 */
package com.dravanix.app;

import android.view.View;

import com.dravanix.R;

class ViewFocusBackgroundListener implements View.OnFocusChangeListener {
    final ItemDetailFragment owner;

    ViewFocusBackgroundListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.imageview_focuse);
        } else {
            view.setBackgroundResource(R.drawable.hv_bg);
        }
    }
}
