/*
 * Handler that applies a finished thumbnail to its ImageView, reading the bitmap, view and
 * position from the ImageLoadResult carried in the message.
 */
package com.dravanix.app.flipbook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadHandler extends Handler {
   final ImageLoaderPro loader;

   ImageLoadHandler(ImageLoaderPro loader) {
      this.loader = loader;
   }

   @Override
   public void handleMessage(Message message) {
      ImageLoadResult result = (ImageLoadResult)message.obj;
      Bitmap bitmap = result.bitmap;
      ImageView imageView = result.imageView;
      // The view's tag must hold the position as text. A view reused for another position since
      // the load began has a different tag, so the stale bitmap is dropped: a result for position
      // 4 is ignored if the tag now reads "9".
      String position = String.valueOf(result.position);
      if(imageView.getTag().toString().equals(position)) {
         imageView.setImageBitmap(bitmap);
      }

   }
}
