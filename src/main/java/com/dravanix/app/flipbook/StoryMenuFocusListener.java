/*
 * Focus handler for the story menu button that shows the selected menu image while focused and the
 * normal one otherwise.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class StoryMenuFocusListener implements View.OnFocusChangeListener {
   final StoryActivity activity;

   StoryMenuFocusListener(StoryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         view.setBackground(this.activity.coverFlow.getDrawable("menu_selected"));
      } else {
         view.setBackground(this.activity.coverFlow.getDrawable("menu"));
      }

   }
}
