/*
 * On click, asks the activity to show the thumbnails with both arguments set to 0.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class ResetPositionClickListener implements View.OnClickListener {
    final StoryActivity activity;

    ResetPositionClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showThumbnails(0, 0);
    }
}
