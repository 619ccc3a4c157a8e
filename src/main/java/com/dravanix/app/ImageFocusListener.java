/*
 * Focus handler for image views: it calls adjustBrightness with -80 when a view gains focus and
 * with 0 when focus leaves.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.ImageView;

class ImageFocusListener implements View.OnFocusChangeListener {
    final StudyActivity activity;

    ImageFocusListener(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.adjustBrightness((ImageView) view, -80);
        } else {
            this.activity.adjustBrightness((ImageView) view, 0);
        }
    }
}
