/*
 * Moves a selection through the thumbnail strip with the D-pad. savedPageIndex holds the selected
 * thumbnail. Each move scrolls the strip and reloads the old and new thumbnails through
 * loadThumbnailAt. Center or Enter clicks the selected thumbnail, and Back closes the strip. The
 * strip's first child must be a LinearLayout whose children each hold a RelativeLayout whose first
 * child holds the ImageView.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class ScrollViewKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    private final HorizontalScrollView scrollView;

    ScrollViewKeyListener(StoryActivity activity, HorizontalScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // DPAD center (KEYCODE_DPAD_CENTER) or Enter (KEYCODE_ENTER) clicks the selected
            // thumbnail's image and hides the indicator.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                // savedPageIndex must be a valid child index here. The left and right branches
                // keep it at or above 0 and reset it when it passes the last child.
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.savedPageIndex);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                imageView.performClick();
                activity.focusView.setVisibility(View.INVISIBLE);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right (KEYCODE_DPAD_RIGHT): past the last thumbnail, the index is set to
                // pageCount - 1 and nothing scrolls.
                activity.savedPageIndex++;
                // The bound is the strip's child count, but the reset uses
                // sceneReader.getPageCount() - 1. With 10 children and 10 pages, index 10 goes
                // back to 9.
                if (activity.savedPageIndex >= ((LinearLayout) scrollView.getChildAt(0)).getChildCount()) {
                    activity.savedPageIndex = activity.sceneReader.getPageCount() - 1;
                    return true;
                }
                // With width 120 and a new index of 4, the strip scrolls to x = 480.
                scrollView.scrollTo(activity.savedPageIndex * (activity.pageThumbParams.width), 0);
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                // The previous thumbnail is reloaded first and then the new one, and both calls
                // pass the new savedPageIndex as the third argument. A move from 3 to 4 calls
                // loadThumbnailAt(3, image 3, 4) and then loadThumbnailAt(4, image 4, 4).
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.savedPageIndex - 1);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.loadThumbnailAt(activity.savedPageIndex - 1, imageView, activity.savedPageIndex);
                linearLayout = (LinearLayout) scrollView.getChildAt(0);
                relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.savedPageIndex);
                childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.loadThumbnailAt(activity.savedPageIndex, imageView, activity.savedPageIndex);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left (KEYCODE_DPAD_LEFT) mirrors right, clamping at 0 without scrolling.
                activity.savedPageIndex--;
                if (activity.savedPageIndex < 0) {
                    activity.savedPageIndex = 0;
                    return true;
                }
                // Moving left from 4 to 3 scrolls to 3 × width, then reloads index 4 and index 3,
                // each with 3 as the third argument.
                scrollView.scrollTo(activity.savedPageIndex * (activity.pageThumbParams.width), 0);
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.savedPageIndex + 1);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.loadThumbnailAt(activity.savedPageIndex + 1, imageView, activity.savedPageIndex);
                linearLayout = (LinearLayout) scrollView.getChildAt(0);
                relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.savedPageIndex);
                childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.loadThumbnailAt(activity.savedPageIndex, imageView, activity.savedPageIndex);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes the strip with the same steps PageNumberAreaTouchListener runs on
                // release, and also hides the focus indicator.
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCanPlayAudioFlag(true);
                activity.thumbnailView.setVisibility(View.INVISIBLE);
                activity.pageFlipListener.playPageSound(activity.flipView.getCurrentIndex());
                activity.flipView.setIsSelectedPageNumberArea(false);
                activity.focusView.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        // Key-up events and other keys are left to default handling.
        return false;
    }
}
