/*
 * Posted by NextPageTouchListener on touch release; calls the activity's swipeForwardWrap when
 * messageHandler runs it.
 */
package com.dravanix.app.flipbook;

class NextPageTouchRunnable implements Runnable {
    final NextPageTouchListener listener;

    NextPageTouchRunnable(NextPageTouchListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.swipeForwardWrap();
    }
}
