/*
 * Highlights a given text view with the download shape drawable when the watched view gains focus,
 * but only while the activity's navKeyPressed is set. Losing focus always clears the background.
 */
package com.dravanix.app.flipbook;

import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

class TextHighlightFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    private final TextView textView;

    TextHighlightFocusListener(StoryActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (activity.navKeyPressed) {
                textView.setBackgroundResource(R.drawable.download_status_download_shape);
            }
        } else {
            textView.setBackgroundDrawable(null);
        }
    }
}
