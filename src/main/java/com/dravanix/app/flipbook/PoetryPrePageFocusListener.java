/*
 * Focus handler for the previous-page button that shows its selected image while focused and its
 * normal image otherwise, both fetched from coverFlow by name.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PoetryPrePageFocusListener implements View.OnFocusChangeListener {
   final PoetryActivity activity;

   PoetryPrePageFocusListener(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if(hasFocus) {
         view.setBackground(this.activity.coverFlow.getDrawable("prepage_selected"));
      } else {
         view.setBackground(this.activity.coverFlow.getDrawable("prepage"));
      }

   }
}
