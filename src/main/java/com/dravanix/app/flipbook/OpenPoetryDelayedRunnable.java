/*
 * Posted 800 ms late by StoryBroadcastReceiver once playback reaches the page's total time; calls
 * the activity's swipeForward.
 */
package com.dravanix.app.flipbook;

class OpenPoetryDelayedRunnable implements Runnable {
    final StoryBroadcastReceiver receiver;

    OpenPoetryDelayedRunnable(StoryBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        receiver.activity.swipeForward();
    }
}
