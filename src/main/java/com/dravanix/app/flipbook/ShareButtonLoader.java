/*
 * Decodes the normal and pressed share images. From the normal image's size, it places the share
 * button's bounds at 11/50 of the screen width and 3/4 of its height.
 */
package com.dravanix.app.flipbook;

import com.dravanix.R;

class ShareButtonLoader implements Runnable {
   final TalkingBookActivity activity;

   ShareButtonLoader(TalkingBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.shareBitmapNormal =this.activity.decodeScaledResource(R.drawable.share);
      this.activity.shareBitmapPressed =this.activity.decodeScaledResource(R.drawable.share_press);
      if(this.activity.shareBitmapNormal != null) {
         int width = this.activity.shareBitmapNormal.getWidth();
         int height = this.activity.shareBitmapNormal.getHeight();
         // Multiplying before dividing keeps integer precision: a 1280 by 720 screen with a 100 by
         // 60 image gives left 281, top 540, right 381 and bottom 600. If the normal image fails
         // to decode, the bounds keep their earlier values.
         this.activity.shareLeft =this.activity.screenUtils.getScreenWidth() * 11 / 50;
         this.activity.shareTop =this.activity.screenUtils.getScreenHeight() * 3 / 4;
         this.activity.shareRight =this.activity.shareLeft + width;
         this.activity.shareBottom =this.activity.shareTop + height;
      }

   }
}
