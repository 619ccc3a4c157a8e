/*
 * Turns to the next page, or wraps around, by simulating a swipe; posted by the next-page click
 * listener.
 */
package com.dravanix.app.flipbook;

class NextPageRunnable implements Runnable {
   final PoetryNextPageClickListener owner;

   NextPageRunnable(PoetryNextPageClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.simulateSwipeNextOrWrap();
   }
}
