/*
 * Click handler that posts a next-page runnable to the activity's UI handler, so the simulated
 * swipe runs in a later message rather than inside the click.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PoetryNextPageClickListener implements View.OnClickListener {
   final PoetryActivity activity;

   PoetryNextPageClickListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.uiHandler.post(new NextPageRunnable(this));
   }
}
