package com.dravanix.app.flipbook;

class PoetryPrePageTouchRunnable implements Runnable {
   final PoetryPrePageTouchListener owner;

   PoetryPrePageTouchRunnable(PoetryPrePageTouchListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.simulateSwipePrevious();
   }
}
