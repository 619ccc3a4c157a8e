/*
 * Holds one loaded thumbnail bitmap with the ImageView and position it was loaded for, as read by
 * ImageLoadHandler.
 */
package com.dravanix.app.flipbook;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageLoadResult {
   Bitmap bitmap;
   ImageView imageView;
   final ImageLoaderPro loader;
   int position;

   ImageLoadResult(ImageLoaderPro loader) {
      this.loader = loader;
   }
}
