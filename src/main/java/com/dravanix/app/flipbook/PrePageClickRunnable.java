/*
 * Posted by PrePageClickListener; calls the activity's swipeBackward when messageHandler runs it.
 */
package com.dravanix.app.flipbook;

class PrePageClickRunnable implements Runnable {
    final PrePageClickListener listener;

    PrePageClickRunnable(PrePageClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.swipeBackward();
    }
}
