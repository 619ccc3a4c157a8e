/*
 * Turns to the previous page by simulating a swipe; posted by the previous-page click listener.
 */
package com.dravanix.app.flipbook;

class PrePageRunnable implements Runnable {
   final PoetryPrePageClickListener owner;

   PrePageRunnable(PoetryPrePageClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.simulateSwipePrevious();
   }
}
