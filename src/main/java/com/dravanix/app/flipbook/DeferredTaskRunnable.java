/*
 * Runnable that, when run, makes the receiver's activity perform simulateSwipeNext.
 */
package com.dravanix.app.flipbook;

class DeferredTaskRunnable implements Runnable {
    final PoetryBroadcastReceiver owner;

    DeferredTaskRunnable(PoetryBroadcastReceiver receiver) {
        owner = receiver;
    }

    @Override
    public void run() {
        owner.activity.simulateSwipeNext();
    }
}
