/*
 * Posted by ReturnButtonTouchListener on press to play the clickreturn raw sound through
 * playSound, passing 0 as the second argument.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class PlayReturnSoundRunnable implements Runnable {
    final ReturnButtonTouchListener listener;


    PlayReturnSoundRunnable(ReturnButtonTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.playSound(R.raw.clickreturn, 0);
    }
}
