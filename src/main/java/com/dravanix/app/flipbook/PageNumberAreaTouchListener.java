package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class PageNumberAreaTouchListener implements View.OnTouchListener {
    final StoryActivity activity;

    PageNumberAreaTouchListener(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * On ACTION_UP, hides the page-number area and replays the current page. Other actions do
     * nothing, and none are consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCanPlayAudioFlag(true);
            activity.thumbnailView.setVisibility(View.INVISIBLE);
            activity.pageFlipListener.playPageSound(activity.flipView.getCurrentIndex());
            activity.flipView.setIsSelectedPageNumberArea(false);
        }
        return false;
    }
}
