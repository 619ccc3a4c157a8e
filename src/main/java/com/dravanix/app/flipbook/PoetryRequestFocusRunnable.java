/*
 * Moves focus to the settings panel; posted by the show-panel click listener after it makes the
 * panel visible.
 */
package com.dravanix.app.flipbook;

class PoetryRequestFocusRunnable implements Runnable {
   final PoetryShowPanelClickListener owner;

   PoetryRequestFocusRunnable(PoetryShowPanelClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.settingsView.requestFocus();
   }
}
