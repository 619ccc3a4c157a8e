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

/**
 * Adapts the flip view's page callbacks to StoryActivity. Width and height are passed in, but
 * rendering uses only the page index.
 */
class PageFlipListener implements PageProvider {
   final StoryActivity activity;

   PageFlipListener(StoryActivity activity) {
      this.activity = activity;
   }

   private Bitmap getPageBitmap(int width, int height, int index) {
      return this.activity.renderPage(index);
   }

   private Bitmap getPageBitmapWithSize(int width, int height, int index, int option) {
      return this.activity.renderPageForMenu(index, option);
   }

   /**
    * Starts PlayerService with the message code, the auto flag and the path of the sound config to
    * play.
    */
   private void startPlayer(int message, boolean auto) {
      Intent intent = new Intent();
      intent.putExtra("MSG", message);
      intent.putExtra("AUTO", auto);
      // With a local config, the path is the playcfg file under the data path. Otherwise it is a
      // resource URI in this package.
      if(this.activity.useLocalCfg) {
         intent.putExtra("path", new StringBuilder(String.valueOf(AppConstants.dataPath)).append("playcfg").toString());
      } else {
         intent.putExtra("path", "android.resource://" + this.activity.getApplicationContext().getPackageName() + "/2131034125");
      }

      intent.setClass(this.activity.context, PlayerService.class);
      this.activity.context.startService(intent);
   }

   @Override
   public int getPageCount() {
      return this.activity.pageCount;
   }

   @Override
   public void onPageReset() {
   }

   @Override
   public void onPageSelected(int page) {
   }

   @Override
   public void onTrialExpired() {
      Toast.makeText(this.activity.context, "Free is over", 1).show();
   }

   @Override
   public void playPageSound(int page) {
      // Page sound plays only while no overlay is visible.
      if(this.activity.overlayView == null || this.activity.overlayView.getVisibility() != View.VISIBLE) {
         try {
            byte[] sound = this.activity.getPageSound(page);
            // With no sound data for this page, nothing is written and the player is not started.
            if(sound == null) {
               return;
            }
            // Overwrites the shared playcfg file that startPlayer points to when useLocalCfg is
            // set.
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(new StringBuilder(String.valueOf(AppConstants.dataPath)).append("playcfg").toString()), sound);
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Reached even when writing the file threw an IOException.
         this.startPlayer(1, true);
      }
   }

   @Override
   public void updateMenuArea(int x, int y) {
      this.activity.updateMenuHitArea(x, y);
   }

   @Override
   public void updatePageNumber(int x, int y) {
      this.activity.updatePageNumberArea(x, y);
   }

   @Override
   public void fillPage(PageData page, int width, int height, int index) {
      Bitmap bitmap = this.getPageBitmap(width, height, index);
      // A null render leaves the page untouched.
      if(bitmap != null) {
         page.setPageBitmap(bitmap, 1);
      }

   }

   @Override
   public void fillPageWithSize(PageData page, int width, int height, int index, int option) {
      Bitmap bitmap = this.getPageBitmapWithSize(width, height, index, option);
      if(bitmap != null) {
         page.setPageBitmap(bitmap, 1);
      }

   }

   @Override
   public boolean isOverlayVisible() {
      return this.activity.overlayView != null && this.activity.overlayView.getVisibility() == View.VISIBLE;
   }

   @Override
   public void onAreaTouch(int x, int y) {
      this.activity.onAreaTouch(x, y);
   }

   @Override
   public void showThumbnails(int x, int y) {
      this.activity.showChapterThumbnails(x, y);
   }

   @Override
   public void stopPlayback() {
      this.activity.stopPlayerService();
   }
}
