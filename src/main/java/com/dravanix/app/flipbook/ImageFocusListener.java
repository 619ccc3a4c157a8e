/*
 * Marks an image view as focused by setting the imageview_focuse drawable as its background, and
 * removes the background when focus leaves.
 */
package com.dravanix.app.flipbook;

import android.view.View;

import com.dravanix.R;

class ImageFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    ImageFocusListener(StoryActivity activity) {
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
