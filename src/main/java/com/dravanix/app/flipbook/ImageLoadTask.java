/*
 * Worker task that loads the source bitmap for one position. It composes that bitmap with a
 * background and the loader's text bitmap into a thumbnail sized to the ImageView's layout, then
 * hands the result to the loader. It ends by releasing one permit of the loader's semaphore, which
 * PreloadHandler acquires after each submission.
 */
package com.dravanix.app.flipbook;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageLoadTask implements Runnable {
   final ImageLoaderPro loader;
   private final int position;
   private final ImageView imageView;

   ImageLoadTask(ImageLoaderPro loader, int position, ImageView imageView) {
      this.loader = loader;
      this.position = position;
      this.imageView = imageView;
   }

   @Override
   public void run() {
      Bitmap bitmap = this.loader.getBitmapForView(this.position, this.imageView);
      this.loader.initPaint(this.imageView);
      this.loader.loadBackgrounds(this.imageView);
      // A thumbnail is composed only when both the source and text bitmaps exist and are not
      // recycled. Otherwise nothing is sent and the view keeps its old image.
      if(bitmap != null && !bitmap.isRecycled() && this.loader.textBitmap != null && !this.loader.textBitmap.isRecycled()) {
         Bitmap background;
         // The position equal to the loader's pageIndex gets the selected background; every other
         // position gets the normal one.
         if(this.position == this.loader.pageIndex) {
            background = this.loader.selectedBackgroundBitmap;
         } else {
            background = this.loader.backgroundBitmap;
         }

         Bitmap thumbnail = this.loader.composeThumbnail(background, bitmap, this.loader.textBitmap, this.loader.texts[this.position], this.imageView.getLayoutParams().width, this.imageView.getLayoutParams().height);
         this.loader.sendResult(this.position, this.imageView, thumbnail);
      }

      // The source bitmap is recycled whether or not a thumbnail was composed.
      if(bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
      }

      // Released on each normal exit so the preload handler waiting in acquire can submit the next
      // task.
      this.loader.threadPoolSemaphore.release();
   }
}
