/*
 * Receiver that drives page position and page turning from player broadcasts, and ignores every
 * broadcast while the settings panel is open (pendingFlag). With speaking enabled, an open-book
 * broadcast moves the view to the row that matches the reported play location. A next-page
 * broadcast then turns the page after 500 ms when auto turning is on. With speaking disabled, an
 * open-book broadcast turns the page once the play location reaches the page's total time.
 */
package com.dravanix.app.flipbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanix.common.utils.NativeMethodUtils;

class PoetryBroadcastReceiver extends BroadcastReceiver {
   final PoetryActivity activity;

   PoetryBroadcastReceiver(PoetryActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if(!this.activity.pendingFlag) {
         String action = intent.getAction();
         // Chapter times are reloaded for any page but the first, before any action is handled.
         if(this.activity.flipView.getCurrentIndex() != 0) {
            this.activity.loadChapterTimes(this.activity.flipView.getCurrentIndex());
         }

         if("android.intent.action.DRAVANIX.OPENPOETRYBOOK".equals(action) && this.activity.speakEnabled && this.activity.flipView.getReceiveBR()) {
            int playLocation = intent.getIntExtra("PlayLocation", 0);
            int pageIndex = this.activity.findPageIndex(playLocation);
            // Repeated broadcasts that map to the same page index are ignored, so the row and
            // chapter times are reset only when the position actually moves.
            if(pageIndex != this.activity.pendingPageIndex) {
               this.activity.pendingPageIndex = pageIndex;
               this.activity.flipView.setCurrentRow(pageIndex);
               this.activity.flipView.setCurrentIndexEX(this.activity.flipView.getIndex());
               this.activity.chapterTimes.clear();
            }
         }

         if("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE".equals(action) && this.activity.speakEnabled && this.activity.flipView.getReceiveBR()) {
            this.activity.flipView.setCurrentRow(-1);
            this.activity.flipView.setCurrentIndexEX(this.activity.flipView.getIndex());
            if(this.activity.turnPageEnabled) {
               this.activity.flipView.postDelayed(new DelayedNextPageRunnable(this), 500L);
            }

            this.activity.flipView.setCanFlip(true);
         }

         if("android.intent.action.DRAVANIX.OPENPOETRYBOOK".equals(action) && !this.activity.speakEnabled) {
            int playLocation = intent.getIntExtra("PlayLocation", 200);
            int totalTime = NativeMethodUtils.SceneGetTotoalTime(this.activity.touchStartY, this.activity.languageId, this.activity.flipView.getCurrentIndex(), -1);
            // Fires when the location has reached the total time and either this total has not
            // already been handled, as recorded in soundFlag, or the view is on the page before
            // the last. For example, with a total of 3000 and soundFlag 0, location 3000 fires and
            // stores 3000. A later 3100 on the same page then does not fire again unless that page
            // is pageCount minus 2.
            if(playLocation >= totalTime && this.activity.soundFlag != totalTime || playLocation >= totalTime && this.activity.flipView.getCurrentIndex() == this.activity.bookData.getPageCount() - 2) {
               this.activity.soundFlag = totalTime;
            this.activity.flipView.setCurrentRow(-1);
               this.activity.flipView.setCurrentIndexEX(this.activity.flipView.getIndex());
               if(this.activity.turnPageEnabled) {
                  this.activity.pageProvider.stopPlayback();
                  this.activity.flipView.postDelayed(new DeferredTaskRunnable(this), 800L);
               } else {
                  this.activity.stopPlayerService();
               }

               this.activity.flipView.setCanFlip(true);
            }
         }
      }

   }
}
