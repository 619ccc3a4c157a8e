/*
 * Highlights a given text view, which may differ from the focused view v, with the download shape
 * drawable while v has focus, and clears it when focus leaves. Unlike TextHighlightFocusListener,
 * it ignores navKeyPressed.
 */
package com.dravanix.app.flipbook;

import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

class TextViewFocusListener implements View.OnFocusChangeListener {
    final StoryActivity activity;

    private final TextView textView;

    TextViewFocusListener(StoryActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            textView.setBackgroundResource(R.drawable.download_status_download_shape);
        } else {
            textView.setBackgroundDrawable(null);
        }
    }
}
