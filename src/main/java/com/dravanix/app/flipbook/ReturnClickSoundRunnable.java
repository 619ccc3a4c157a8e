/*
 * Posted by ReturnTouchListener on touch down to play the clickreturn sound through the activity's
 * playSound.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class ReturnClickSoundRunnable implements Runnable {
    final ReturnTouchListener listener;

    ReturnClickSoundRunnable(ReturnTouchListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.playSound(R.raw.clickreturn, 0);
    }
}
