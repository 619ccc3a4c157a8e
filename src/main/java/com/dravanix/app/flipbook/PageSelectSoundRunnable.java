/*
 * Posted by PageSelectClickListener so the clickenter sound plays through the activity's playSound
 * on messageHandler's thread.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class PageSelectSoundRunnable implements Runnable {
    final PageSelectClickListener clickListener;

    PageSelectSoundRunnable(PageSelectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        clickListener.activity.playSound(R.raw.clickenter, 0);
    }
}
