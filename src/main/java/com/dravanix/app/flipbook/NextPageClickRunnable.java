/*
 * Posted by NextPageClickListener; calls the activity's swipeForwardWrap when messageHandler runs
 * it.
 */
package com.dravanix.app.flipbook;

class NextPageClickRunnable implements Runnable {
    final NextPageClickListener listener;

    NextPageClickRunnable(NextPageClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.swipeForwardWrap();
    }
}
