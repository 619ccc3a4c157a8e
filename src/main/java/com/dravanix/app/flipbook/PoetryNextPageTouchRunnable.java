/*
 * Turns to the next page when run on the UI handler, where PoetryNextPageTouchListener posts it on
 * release.
 */
package com.dravanix.app.flipbook;

class PoetryNextPageTouchRunnable implements Runnable {
   final PoetryNextPageTouchListener owner;

   PoetryNextPageTouchRunnable(PoetryNextPageTouchListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      // Advances through simulateSwipeNextOrWrap as a forward swipe.
      this.owner.activity.simulateSwipeNextOrWrap();
   }
}
