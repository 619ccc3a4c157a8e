/*
 * Runs the held activity's shareBook with false, a null string and false as its arguments.
 */
package com.dravanix.app.flipbook;

class RestartPlaybackRunnable implements Runnable {
   final TalkingBookActivity activity;

   RestartPlaybackRunnable(TalkingBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.shareBook(false, (String) null, false);
   }
}
