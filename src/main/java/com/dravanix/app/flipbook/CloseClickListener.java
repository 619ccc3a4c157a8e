/*
 * Click handler that closes the settings panel: it hides the panel, returns the flip view to row
 * 0, re-enables page audio, clears the pending flag and replays the current page's sound.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
   final PoetryActivity activity;

   CloseClickListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.settingsView.setVisibility(View.GONE);
      this.activity.flipView.setCurrentRow(0);
      this.activity.flipView.setCanPlayAudioFlag(true);
      // Clearing pendingFlag lets the menu touch listener and the broadcast receiver act again.
      this.activity.pendingFlag = false;
      this.activity.pageProvider.playPageSound(this.activity.flipView.getCurrentIndex());
   }
}
