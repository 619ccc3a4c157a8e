/*
 * Click handler that opens the settings panel with the same steps as the menu touch listener, but
 * without checking pendingFlag. It then posts a request to focus the panel instead of playing a
 * sound.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PoetryShowPanelClickListener implements View.OnClickListener {
   final PoetryActivity activity;

   PoetryShowPanelClickListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(this.activity.settingsView != null && !this.activity.settingsVisible) {
         this.activity.settingsView.setVisibility(View.VISIBLE);
      } else {
         this.activity.showSettingsPanel(200, 200);
         if(this.activity.thumbnailView != null && this.activity.thumbnailView.getVisibility() == View.VISIBLE) {
            this.activity.thumbnailView.setVisibility(View.INVISIBLE);
         }
      }

      this.activity.pendingFlag = true;
      this.activity.pageProvider.stopPlayback();
      this.activity.flipView.setCanPlayAudioFlag(false);
      // Posting makes the focus request run in a later message, after this click has made the
      // panel visible.
      this.activity.uiHandler.post(new PoetryRequestFocusRunnable(this));
   }
}
