package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Assumes scrollView's child 0 is a LinearLayout of RelativeLayouts, each wrapping a
 * RelativeLayout whose child 0 is the thumbnail ImageView. Any other layout fails the casts.
 */
class ScrollViewKeyListener implements View.OnKeyListener {
    final StoryActivity activity;

    private final HorizontalScrollView scrollView;

    ScrollViewKeyListener(StoryActivity activity, HorizontalScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 0) {
            // DPAD center (23) or Enter (66) clicks the selected thumbnail's image and hides the
            // indicator.
            if (keyCode == 23 || keyCode == 66) {
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.selectedThumbIndex);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                imageView.performClick();
                activity.thumbnailIndicator.setVisibility(View.INVISIBLE);
                return true;
            } else if (keyCode == 22) {
                // Right (22): past the last thumbnail, the index is set to pageCount - 1 and
                // nothing scrolls.
                activity.selectedThumbIndex++;
                if (activity.selectedThumbIndex >= ((LinearLayout) scrollView.getChildAt(0)).getChildCount()) {
                    activity.selectedThumbIndex = activity.pageSource.getPageCount() - 1;
                    return true;
                }
                // Scroll x is the index times the thumbnail width, so index 4 at width 120 gives
                // 480.
                scrollView.scrollTo(activity.selectedThumbIndex * (activity.thumbParams.width), 0);
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                // Both the thumbnail just left and the new one are rescaled, and each call
                // receives the selected index.
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.selectedThumbIndex - 1);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.scaleThumbnail(activity.selectedThumbIndex - 1, imageView, activity.selectedThumbIndex);
                linearLayout = (LinearLayout) scrollView.getChildAt(0);
                relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.selectedThumbIndex);
                childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.scaleThumbnail(activity.selectedThumbIndex, imageView, activity.selectedThumbIndex);
                return true;
            } else if (keyCode == 21) {
                // Left (21) mirrors right, clamping at 0 without scrolling.
                activity.selectedThumbIndex--;
                if (activity.selectedThumbIndex < 0) {
                    activity.selectedThumbIndex = 0;
                    return true;
                }
                scrollView.scrollTo(activity.selectedThumbIndex * (activity.thumbParams.width), 0);
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.selectedThumbIndex + 1);
                RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.scaleThumbnail(activity.selectedThumbIndex + 1, imageView, activity.selectedThumbIndex);
                linearLayout = (LinearLayout) scrollView.getChildAt(0);
                relativeLayout = (RelativeLayout) linearLayout.getChildAt(activity.selectedThumbIndex);
                childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                imageView = (ImageView) childRelativeLayout.getChildAt(0);
                activity.scaleThumbnail(activity.selectedThumbIndex, imageView, activity.selectedThumbIndex);
                return true;
            } else if (keyCode == 4) {
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCanPlayAudioFlag(true);
                activity.pageNumberArea.setVisibility(View.INVISIBLE);
                activity.pageAudioPlayer.playPage(activity.flipView.getCurrentIndex());
                activity.flipView.setIsSelectedPageNumberArea(false);
                activity.thumbnailIndicator.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        // Only key-down events are handled.
        return false;
    }
}
