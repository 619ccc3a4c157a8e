/*
 * Touch handler for the menu button. On press it opens the settings panel, stops page playback,
 * disables page audio and posts the click sound; on release it restores the normal menu image.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class PoetryMenuTouchListener implements View.OnTouchListener {
   final PoetryActivity activity;

   PoetryMenuTouchListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // pendingFlag blocks a second opening until the panel is closed.
      if(event.getAction() == MotionEvent.ACTION_DOWN && (!this.activity.pendingFlag)) {
         view.setBackground(this.activity.coverFlow.getDrawable("menu_selected"));
         // A panel that exists while settingsVisible is false is simply shown. Otherwise the
         // activity's showSettingsPanel is called and a visible thumbnail view is hidden.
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
         this.activity.uiHandler.post(new ClickPopRunnable(this));
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         // The normal image is restored on release even while the panel is pending.
         view.setBackground(this.activity.coverFlow.getDrawable("menu"));
      }

      // Returning false leaves the event to the view's own handling, so later events of the
      // gesture reach this listener only if the view consumes the press.
      return false;
   }
}
