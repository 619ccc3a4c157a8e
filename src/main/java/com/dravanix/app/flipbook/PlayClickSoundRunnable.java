/*
 * Posted by PageTagClickListener to play the clickenter raw sound through playSound, with 0 as the
 * second argument.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class PlayClickSoundRunnable implements Runnable {
    final PageTagClickListener listener;


    PlayClickSoundRunnable(PageTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.playSound(R.raw.clickenter, 0);
    }
}
