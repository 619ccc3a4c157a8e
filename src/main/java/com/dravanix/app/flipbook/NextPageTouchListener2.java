package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class NextPageTouchListener2 implements View.OnTouchListener {
   final PoetryActivity activity;

   NextPageTouchListener2(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Styles nextPageButton rather than the touched view. The page turns on ACTION_UP, which is
      // 1.
      if(event.getAction() == 0) {
         this.activity.nextPageButton.setBackground(this.activity.coverFlow.getDrawable("nextpage_selected"));
      } else if(event.getAction() == 1) {
         this.activity.nextPageButton.setBackground(this.activity.coverFlow.getDrawable("nextpage"));
         this.activity.uiHandler.post(new NextPageTouchRunnable2(this));
      }

      return false;
   }
}
