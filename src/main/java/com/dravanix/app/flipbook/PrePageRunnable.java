package com.dravanix.app.flipbook;

class PrePageRunnable implements Runnable {
   final PrePageClickListener2 owner;

   PrePageRunnable(PrePageClickListener2 listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      // Goes back one page as though the user swiped.
      this.owner.activity.simulateSwipePrevious();
   }
}
