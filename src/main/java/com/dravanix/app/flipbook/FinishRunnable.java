/*
 * Closes the activity held by a return touch listener without an exit animation.
 */
package com.dravanix.app.flipbook;

class FinishRunnable implements Runnable {
   final ReturnTouchListener holder;

   FinishRunnable(ReturnTouchListener listener) {
      this.holder = listener;
   }

   @Override
   public void run() {
      this.holder.activity.finish();
      // Called right after finish(), with 0 for both animations so no transition is shown.
      this.holder.activity.overridePendingTransition(0, 0);
   }
}
