package com.dravanix.app.flipbook;

class PrePageTouchRunnable2 implements Runnable {
   final PrePageTouchListener2 owner;

   PrePageTouchRunnable2(PrePageTouchListener2 listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.simulateSwipePrevious();
   }
}
