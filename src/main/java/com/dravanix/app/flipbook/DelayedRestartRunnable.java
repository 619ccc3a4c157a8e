/*
 * Posted 1500 ms after a page with no audio when turn-page is on; it moves to the next page by
 * simulating a swipe.
 */
package com.dravanix.app.flipbook;

class DelayedRestartRunnable implements Runnable {
    final FlipPageCallback callback;


    DelayedRestartRunnable(FlipPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.simulateSwipeNext();
    }
}
