/*
 * Click handler that opens the chapter thumbnails by calling showChapterThumbnails with 0 for both
 * the page id and the count.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
    final PoetryActivity activity;


    HomeClickListener(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showChapterThumbnails(0, 0);
    }
}
