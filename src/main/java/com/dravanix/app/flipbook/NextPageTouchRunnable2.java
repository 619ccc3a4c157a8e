package com.dravanix.app.flipbook;

class NextPageTouchRunnable2 implements Runnable {
   final NextPageTouchListener2 owner;

   NextPageTouchRunnable2(NextPageTouchListener2 listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      // Advances through simulateSwipeNextOrWrap as a forward swipe.
      this.owner.activity.simulateSwipeNextOrWrap();
   }
}
