/*
 * Jumps to the page whose thumbnail was clicked, taking the page index from the view's tag. It
 * plays the click sound and hides the thumbnail strip, then chooses the target by case and may
 * turn forward afterwards.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PageSelectClickListener implements View.OnClickListener {
    final StoryActivity activity;

    PageSelectClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.messageHandler.post(new PageSelectSoundRunnable(this));
        activity.thumbnailView.setVisibility(View.INVISIBLE);
        activity.flipView.setIsSelectedPageNumberArea(false);
        // The tag must hold an Integer; a null tag throws on unboxing.
        int index = (Integer) v.getTag();
        activity.flipView.setCanPlayAudioFlag(true);
        if (index == 0) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCurrentIndexEX(0);
            activity.startPlayerService();
            activity.pageFlipListener.playPageSound(0);
        } else if (!activity.hasNextPage()) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCurrentIndexEX(index - 1);
            activity.startPlayerService();
        } else {
            boolean pageBlocked = activity.isLocked(index);
            if (!pageBlocked && index < activity.lastFreeIndex && activity.lastFreeIndex > 0) {
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCurrentIndexEX(index - 1);
                activity.startPlayerService();
            }
        }
        // For tag 3 with lastFreeIndex above 0, the view is first set to index 2 and then
        // swipeForward runs.
        if (index != 0 && activity.lastFreeIndex > 0) {
            activity.swipeForward();
        }
    }
}
