/*
 * Posted 500 ms late by StoryBroadcastReceiver on a next-page broadcast; calls the activity's
 * swipeForward.
 */
package com.dravanix.app.flipbook;

class NextPageDelayedRunnable implements Runnable {
    final StoryBroadcastReceiver receiver;

    NextPageDelayedRunnable(StoryBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        receiver.activity.swipeForward();
    }
}
