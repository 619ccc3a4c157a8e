/*
 * Adapter the flip view uses to reach the story activity. Page and menu-row bitmaps come from the
 * activity's loaders, and touch callbacks are forwarded to its area handlers. Page audio is played
 * by writing the page's sound bytes to the playcfg file in the data directory and starting
 * PlayerService with an intent. Page sound and isPlaying share one rule, the visibility of the
 * thumbnail view, so audio only starts while the thumbnails are hidden.
 */
package com.dravanix.app.flipbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.dravanix.common.utils.AppConstants;
import com.dravanix.service.PlayerService;
import com.dravanix.ui.widget.flip.PageData;
import com.dravanix.ui.widget.flip.PageProvider;

import java.io.File;
import java.io.IOException;

class PageFlipListener implements PageProvider {
   final StoryActivity activity;

   PageFlipListener(StoryActivity activity) {
      this.activity = activity;
   }

   /**
    * Width and height are not used; the activity alone decides which bitmap to return.
    */
   private Bitmap getPageBitmap(int width, int height, int index) {
      return this.activity.loadPageBitmap(index);
   }

   private Bitmap getPageBitmapAtRow(int width, int height, int index, int row) {
      return this.activity.loadPageBitmapForMenu(index, row);
   }

   /**
    * Sends the message code and auto flag to PlayerService. With speaking enabled, the path is the
    * same playcfg file that playPageSound writes; otherwise it points to a bundled app resource.
    */
   private void startPlayer(int message, boolean auto) {
      Intent intent = new Intent();
      intent.putExtra("MSG", message);
      intent.putExtra("AUTO", auto);
      if(this.activity.speakEnabled) {
         intent.putExtra("path", new StringBuilder(String.valueOf(AppConstants.dataPath)).append("playcfg").toString());
      } else {
         intent.putExtra("path", "android.resource://" + this.activity.getApplicationContext().getPackageName() + "/2131034125");
      }

      intent.setClass(this.activity.context, PlayerService.class);
      this.activity.context.startService(intent);
   }

   @Override
   public int getPageCount() {
      return this.activity.touchStartX;
   }

   @Override
   public void onFlipEnd() {
   }

   @Override
   public void onPageChanged(int page) {
   }

   @Override
   public void onFreeLimit() {
      Toast.makeText(this.activity.context, "Free is over", 1).show();
   }

   @Override
   public void playPageSound(int page) {
      // Skipped entirely while the thumbnail view is visible, the same condition under which
      // isPlaying returns true.
      if(this.activity.thumbnailView == null || this.activity.thumbnailView.getVisibility() != View.VISIBLE) {
         try {
            byte[] sound = this.activity.getPageSound(page);
            // A page without sound returns before the player is started.
            if(sound == null) {
               return;
            }
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(new StringBuilder(String.valueOf(AppConstants.dataPath)).append("playcfg").toString()), sound);
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Also reached after a write failure, so the player is then started with whatever the
         // file held before.
         this.startPlayer(1, true);
      }
   }

   @Override
   public void onTouchDown(int x, int y) {
      this.activity.updateMenuArea(x, y);
   }

   @Override
   public void onPageTouch(int x, int y) {
      this.activity.updatePageNumberArea(x, y);
   }

   @Override
   public void updatePage(PageData page, int width, int height, int index) {
      Bitmap bitmap = this.getPageBitmap(width, height, index);
      // A null bitmap leaves the page's current bitmap in place; the same holds for the row
      // variant below.
      if(bitmap != null) {
         page.setBitmap(bitmap, 1);
      }

   }

   @Override
   public void updatePageAtRow(PageData page, int width, int height, int index, int row) {
      Bitmap bitmap = this.getPageBitmapAtRow(width, height, index, row);
      if(bitmap != null) {
         page.setBitmap(bitmap, 1);
      }

   }

   @Override
   public boolean isPlaying() {
      return this.activity.thumbnailView != null && this.activity.thumbnailView.getVisibility() == View.VISIBLE;
   }

   @Override
   public void onLastPageTouch(int x, int y) {
      this.activity.onShareAreaTouch(x, y);
   }

   @Override
   public void onPageNumberTouch(int x, int y) {
      this.activity.showThumbnails(x, y);
   }

   @Override
   public void stopPlayback() {
      this.activity.startPlayerService();
   }
}
