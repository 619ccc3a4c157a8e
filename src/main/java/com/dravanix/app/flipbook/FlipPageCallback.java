/*
 * Feeds the page-flip widget and answers its events on behalf of PoetryActivity. Page bitmaps come
 * from the activity's renderPage and renderPageForMenu and are handed to PageData. Touch callbacks
 * go to activity methods for the menu, page-number and share areas. playPageSound writes the
 * page's audio bytes to a file under DATA_PATH and asks PlayerService to play it. When a page has
 * no audio and turn-page is on, it schedules an automatic swipe instead. Audio is held back while
 * the thumbnail strip is visible or pendingFlag is set.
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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

class FlipPageCallback implements PageProvider {
    final PoetryActivity activity;


    FlipPageCallback(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updatePage(PageData pageData, int width, int height, int pageNumber) {
        // Width and height are passed along, but getPageBitmap ignores them. A null bitmap leaves
        // pageData unchanged, so the widget keeps whatever it already had.
        Bitmap bitmap = getPageBitmap(width, height, pageNumber);
        if (bitmap != null)
            pageData.setBitmap(bitmap, 1);
    }

    @Override
    public void onPageNumberTouch(int pageId, int count) {
        activity.showChapterThumbnails(pageId, count);
    }

    @Override
    public void onTouchDown(int x, int y) {
        activity.updateMenuHitArea(x, y);
    }

    @Override
    public void updatePageAtRow(PageData pageData, int width, int height, int pageNumber, int row) {
        Bitmap bitmap = getPageBitmapAtRow(width, height,
                pageNumber, row);
        if (bitmap != null) {
            pageData.setBitmap(bitmap, 1);
        }
    }


    @Override
    public void onPageChanged(int index) {
    }

    /**
     * Builds the Intent that PlayerService reads: MSG carries the command and AUTO a flag. path is
     * either the playcfg file that playPageSound has just written, when speech is on, or an
     * android.resource URI inside this app, when speech is off.
     */
    private void sendPlayerMessage(int command, boolean autoFlag) {
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("MSG", command);
        serviceIntent.putExtra("AUTO", autoFlag);
        if (activity.speakEnabled) {
            serviceIntent.putExtra("path", new StringBuilder(
                    String.valueOf(AppConstants.DATA_PATH)).append("playcfg").toString());
        } else {
            serviceIntent.putExtra("path",
                    "android.resource://" + activity.getApplicationContext()
                            .getPackageName() + "/2131034125");
        }
        serviceIntent.setClass(activity.appContext, PlayerService.class);
        activity.appContext.startService(serviceIntent);
    }

    @Override
    public int getPageCount() {
        return activity.touchStartX;


    }

    @Override
    public void playPageSound(int index) {
        // Returns early while the thumbnails are shown or the settings panel is pending. Callers
        // such as ResetTouchListener and OutsideTouchListener clear those states before they call
        // here.
        if ((activity.thumbnailView != null)
                && (activity.thumbnailView.getVisibility() == View.VISIBLE))
            return;
        if (activity.pendingFlag)
            return;
        try {
            byte[] audioData = activity.getPageSound(index);
            if (audioData != null) {
                // Every page's audio is written to the same playcfg path, so each call overwrites
                // the file left by the previous page.
                File localFile = new File(new StringBuilder(String.valueOf(AppConstants.DATA_PATH))
                        .append("playcfg").toString());
                FileUtils.writeByteArrayToFile(localFile, audioData);
                sendPlayerMessage(1, true); //send message handle by service
            } else {
                // With no audio for the page, auto-advance waits 1500 ms before
                // DelayedRestartRunnable swipes forward. When turn-page is off, the reader stays
                // on the page.
                if (activity.turnPageEnabled) {
                    activity.flipView.postDelayed(new DelayedRestartRunnable(this), 1500);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFlipEnd() {
    }

    @Override
    public void onFreeLimit() {
        Toast.makeText(activity.appContext, "Free is over", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isPlaying() {
        // Reports playing from the thumbnail view's visibility, which is the same test
        // playPageSound uses to hold audio back.
        return (activity.thumbnailView != null)
                && (activity.thumbnailView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void stopPlayback() {
        activity.stopPlayerService();
    }

    @Override
    public void onPageTouch(int x, int y) {
        activity.updatePageNumberArea(x, y);
    }

    @Override
    public void onLastPageTouch(int x, int y) {
        activity.onShareAreaTouch(x, y);
    }

    private Bitmap getPageBitmap(int width, int height, int pageNumber) {
        return activity.renderPage(pageNumber);
    }

    private Bitmap getPageBitmapAtRow(int width, int height, int pageNumber, int row) {
        return activity.renderPageForMenu(pageNumber, row);
    }


}
