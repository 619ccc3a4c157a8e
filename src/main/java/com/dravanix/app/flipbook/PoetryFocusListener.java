/*
 * Gives a text view the download-status shape background whenever its host view gains focus and
 * clears it when focus leaves, with no check of the activity's keyPressed flag.
 */
package com.dravanix.app.flipbook;

import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

class PoetryFocusListener implements View.OnFocusChangeListener {
    final PoetryActivity activity;
    private final TextView textView;

    PoetryFocusListener(PoetryActivity activity,
            TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onFocusChange(View hostView, boolean hasFocus) {
        if (hasFocus) {
            textView.setBackgroundResource(R.drawable.download_status_download_shape);
        } else {
            textView.setBackgroundDrawable(null);
        }
    }
}
