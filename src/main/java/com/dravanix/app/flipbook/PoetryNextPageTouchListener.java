/*
 * Gives press feedback on the activity's next-page button and, when the finger lifts, posts
 * PoetryNextPageTouchRunnable to the UI handler to turn the page forward.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class PoetryNextPageTouchListener implements View.OnTouchListener {
   final PoetryActivity activity;

   PoetryNextPageTouchListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Styles nextPageButton rather than the touched view. The page turns on ACTION_UP.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         this.activity.nextPageButton.setBackground(this.activity.coverFlow.getDrawable("nextpage_selected"));
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         this.activity.nextPageButton.setBackground(this.activity.coverFlow.getDrawable("nextpage"));
         this.activity.uiHandler.post(new PoetryNextPageTouchRunnable(this));
      }

      // Returning false leaves the touch to the view, so its own press and click handling still
      // runs.
      return false;
   }
}
