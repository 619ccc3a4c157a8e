/*
 * Posted by MenuTouchListener on a menu press to play the clickpop raw sound through playSound,
 * passing 0.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class PlayPopSoundRunnable implements Runnable {
    final MenuTouchListener listener;


    PlayPopSoundRunnable(MenuTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.playSound(R.raw.clickpop, 0);
    }
}
