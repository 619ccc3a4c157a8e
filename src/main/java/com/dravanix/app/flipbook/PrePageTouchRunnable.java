/*
 * Posted by PrePageTouchListener on touch release; calls the activity's swipeBackward when
 * messageHandler runs it.
 */
package com.dravanix.app.flipbook;

class PrePageTouchRunnable implements Runnable {
    final PrePageTouchListener listener;

    PrePageTouchRunnable(PrePageTouchListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.swipeBackward();
    }
}
