/*
 * Swaps the touched view's background on press and release, and on release posts
 * PoetryPrePageTouchRunnable to the activity's UI handler.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class PoetryPrePageTouchListener implements View.OnTouchListener {
   final PoetryActivity activity;

   PoetryPrePageTouchListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // The page turns back on release.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         view.setBackground(this.activity.coverFlow.getDrawable("prepage_selected"));
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         view.setBackground(this.activity.coverFlow.getDrawable("prepage"));
         this.activity.uiHandler.post(new PoetryPrePageTouchRunnable(this));
      }

      // Returning false lets the view handle the touch as usual, including its own click handling.
      return false;
   }
}
