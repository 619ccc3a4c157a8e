/*
 * Jumps to the page stored as an Integer tag on a clicked thumbnail. It plays the click sound,
 * hides the thumbnails, re-enables flip audio, and then chooses the jump from the page number and
 * the free-page limit.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PageTagClickListener implements View.OnClickListener {
    final PoetryActivity activity;


    PageTagClickListener(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        activity.uiHandler.post(new PlayClickSoundRunnable(this));

        activity.thumbnailView.setVisibility(View.INVISIBLE);
        activity.flipView.setIsSelectedPageNumberArea(false);

        int pgno = ((Integer) paramView.getTag()).intValue();
        activity.flipView.setCanPlayAudioFlag(true);

        // Tag 0 goes to index 0 and plays its sound at once. Other tags target index pgno - 1 (for
        // example, tag 4 shows index 3) when hasMorePages is false, or when pgno is below a
        // positive freePageLimit and isFreePageReached(pgno) is false. Otherwise the index is left
        // unchanged.
        if (pgno == 0) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCurrentIndexEX(0);
            activity.stopPlayerService();
            activity.pageProvider.playPageSound(0);
        } else if (!activity.hasMorePages()) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCurrentIndexEX(pgno - 1);
            activity.stopPlayerService();
        } else if (!activity.isFreePageReached(pgno) && pgno < activity.freePageLimit && activity.freePageLimit > 0) {
            activity.flipView.setCurrentRow(0);
            activity.flipView.setCurrentIndexEX(pgno - 1);
            activity.stopPlayerService();
        }

        // Any nonzero tag with a positive free limit also simulates a forward swipe after the
        // branches above.
        if (pgno != 0 && activity.freePageLimit > 0) {
            activity.simulateSwipeNext();
        }

    }
}
