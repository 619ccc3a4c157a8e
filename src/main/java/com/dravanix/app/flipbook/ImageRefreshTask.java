/*
 * Background task that reloads the thumbnails in the activity's thumbnail strip, one child at a
 * time, through loadThumbnail.
 */
package com.dravanix.app.flipbook;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dravanix.R;

class ImageRefreshTask extends AsyncTask {
   final StoryActivity activity;

   public ImageRefreshTask(StoryActivity activity, Context context) {
      this.activity = activity;
   }

   /**
    * When the current index is at least 5, the first loop covers indices 0 to the current index;
    * otherwise it covers 5 to the end. The second loop covers what remains after that. With 20
    * children and index 7 it loads 0 to 7, then 8 to 19. With index 2 it loads 5 to 19, and the
    * second loop is skipped because end already equals the child count.
    */
   protected Void loadImages(Void... params) {
      int currentIndex = this.activity.flipView.getCurrentIndex();
      int end = this.activity.thumbnailContainer.getChildCount();
      int index;
      if(currentIndex >= 5) {
         index = 0;
         end = currentIndex + 1;
      } else {
         index = 5;
      }

      for(; index < end; ++index) {
         ImageView imageView = (ImageView)this.activity.thumbnailContainer.getChildAt(index).findViewById(R.id.poetryimg);
         this.activity.loadThumbnail(index, imageView);
      }

      int childCount = this.activity.thumbnailContainer.getChildCount();
      if(end < childCount) {
         for(int i = end; i < childCount; ++i) {
            ImageView imageView = (ImageView)this.activity.thumbnailContainer.getChildAt(i).findViewById(R.id.poetryimg);
            this.activity.loadThumbnail(i, imageView);
         }
      }

      return null;
   }

   @Override
   protected Object doInBackground(Object... params) {
      return this.loadImages();
   }
}
