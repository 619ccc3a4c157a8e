package com.dravanix.app.flipbook;

import android.os.Handler;
import android.os.Message;

class PoetryMessageHandler extends Handler {
   final PoetryActivity activity;

   PoetryMessageHandler(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
         // 12 returns to row 0 and re-applies the current index. 13 adds the overlay buttons.
         // Other codes are ignored.
         case 12:
            this.activity.flipView.setCurrentRow(0);
            this.activity.flipView.setCurrentIndexEX2(this.activity.flipView.getIndex());
            break;
         case 13:
            this.activity.postInitSteps();
            break;
         default:
            return;
      }

   }
}
