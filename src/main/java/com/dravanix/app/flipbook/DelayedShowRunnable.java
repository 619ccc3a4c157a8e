/*
 * Posted 500 ms after a menu press to stop playback through the activity's pageFlipListener.
 */
package com.dravanix.app.flipbook;

class DelayedShowRunnable implements Runnable {
    final MenuTouchListener listener;


    DelayedShowRunnable(MenuTouchListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.pageFlipListener.stopPlayback();
    }
}
