/*
 * Plays the click-pop sound resource through the activity held by a menu touch listener, which
 * posts this runnable to the UI handler.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class ClickPopRunnable implements Runnable {
   final PoetryMenuTouchListener listener;

   ClickPopRunnable(PoetryMenuTouchListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      this.listener.activity.playSound(R.raw.clickpop, 0);
   }
}
