/*
 * Turns to the next page by simulating a swipe; the broadcast receiver posts it with a 500 ms
 * delay when automatic page turning is on.
 */
package com.dravanix.app.flipbook;

class DelayedNextPageRunnable implements Runnable {
   final PoetryBroadcastReceiver owner;

   DelayedNextPageRunnable(PoetryBroadcastReceiver receiver) {
      this.owner = receiver;
   }

   @Override
   public void run() {
      this.owner.activity.simulateSwipeNext();
   }
}
