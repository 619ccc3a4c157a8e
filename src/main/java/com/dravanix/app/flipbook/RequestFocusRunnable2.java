package com.dravanix.app.flipbook;

class RequestFocusRunnable2 implements Runnable {
   final PoetryClickListener owner;

   RequestFocusRunnable2(PoetryClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      // Moves focus to the settings panel after it has been shown.
      this.owner.activity.settingsView.requestFocus();
   }
}
