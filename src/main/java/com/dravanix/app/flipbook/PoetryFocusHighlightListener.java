/*
 * Puts the download-status shape behind a text view when its host view gains focus, but only while
 * the activity's keyPressed flag is set; losing focus always clears the background.
 */
package com.dravanix.app.flipbook;

import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

class PoetryFocusHighlightListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;
    private final TextView textView;

    PoetryFocusHighlightListener(PoetryActivity activity,
            TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onFocusChange(View hostView, boolean hasFocus) {
        if (hasFocus) {
            if (activity.keyPressed) {
                textView.setBackgroundResource(R.drawable.download_status_download_shape);
            }
        } else {
            textView.setBackgroundDrawable(null);
        }
    }
}
