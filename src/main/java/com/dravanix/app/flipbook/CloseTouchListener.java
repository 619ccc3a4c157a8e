/*
 * Touch handler for the close button that shows the selected close image while pressed. On release
 * it restores the normal image and closes the settings panel with the same steps as the close
 * click handler.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class CloseTouchListener implements View.OnTouchListener {
   final PoetryActivity activity;

   CloseTouchListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Returning true for every action consumes the gesture, so the view keeps receiving its
      // events and this listener sees the ACTION_UP that does the closing.
      switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            view.setBackground(this.activity.coverFlow.getDrawable("close_selected"));
            break;
         case MotionEvent.ACTION_UP:
            view.setBackground(this.activity.coverFlow.getDrawable("close"));
            this.activity.settingsView.setVisibility(View.GONE);
            this.activity.flipView.setCurrentRow(0);
            this.activity.flipView.setCanPlayAudioFlag(true);
            this.activity.pendingFlag = false;
            this.activity.pageProvider.playPageSound(this.activity.flipView.getCurrentIndex());
         default:
            return true;
      }

      return true;
   }
}
