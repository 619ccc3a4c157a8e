/*
 * On touch release, closes the thumbnail strip, returns the flip view to row 0 with audio
 * re-enabled, replays the current page's sound and clears the page-number area selection.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class ResetTouchListener implements View.OnTouchListener {
    final PoetryActivity activity;


    ResetTouchListener(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Thumbnails are hidden before playPageSound, which returns early while the thumbnail view
        // is visible.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCanPlayAudioFlag(true);
            activity.thumbnailView.setVisibility(View.INVISIBLE);
            activity.pageProvider.playPageSound(activity.flipView.getCurrentIndex());
            activity.flipView.setIsSelectedPageNumberArea(false);
        }
        // Returning false leaves the touch available to other handlers.
        return false;
    }
}
