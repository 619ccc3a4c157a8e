/*
 * Drives the thumbnail strip from the keyboard, using activity.returnPageIndex as the selected
 * thumbnail. Center or Enter clicks the selected thumbnail's image and hides the hotspot view.
 * Right and left move the selection one step, scroll the strip to index times
 * thumbnailParams.width, and reload the old and new thumbnails with the new selection index. Back
 * closes the strip and resumes audio. Handled keys return true.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class PageScrollKeyListener implements View.OnKeyListener {
    final PoetryActivity activity;
    private final HorizontalScrollView scrollView;

    PageScrollKeyListener(PoetryActivity activity, HorizontalScrollView view) {
        this.activity = activity;
        scrollView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Each thumbnail sits under the strip's LinearLayout as a RelativeLayout cell holding
            // an inner RelativeLayout, whose child 0 is the ImageView that receives the click.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                ((ImageView) ((RelativeLayout) ((RelativeLayout) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(activity.returnPageIndex)).getChildAt(0)).getChildAt(0)).performClick();

                activity.hotspotView.setVisibility(View.INVISIBLE);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                activity.returnPageIndex++;


                // Past the last child, the index is set to bookData.getPageCount() - 1 and nothing
                // scrolls. For example, with 10 children and 10 pages, pressing right at 9 gives
                // 10, which falls back to 9.
                if (activity.returnPageIndex >= ((LinearLayout) scrollView.getChildAt(0)).getChildCount()) {
                    activity.returnPageIndex = activity.bookData.getPageCount() - 1;
                    return true;
                } else {
                    // For example, index 3 with a width of 120 scrolls to x 360.
                    scrollView.scrollTo(activity.returnPageIndex * activity.thumbnailParams.width, 0);

                    ImageView originImageView = (ImageView) ((RelativeLayout) ((RelativeLayout) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(activity.returnPageIndex - 1)).getChildAt(0)).getChildAt(0);
                    // The previous selection, at index - 1, is reloaded first and then the new
                    // one. Both receive returnPageIndex as the third argument so they redraw
                    // against the new selection.
                    activity.loadPageImageWithIndex(activity.returnPageIndex - 1, originImageView, activity.returnPageIndex);
                    ImageView curImageView = (ImageView) ((RelativeLayout) ((RelativeLayout) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(activity.returnPageIndex)).getChildAt(0)).getChildAt(0);
                    activity.loadPageImageWithIndex(activity.returnPageIndex, curImageView, activity.returnPageIndex);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                activity.returnPageIndex--;


                // At the left end, the index is clamped to 0 and the key is still consumed, with
                // no scroll or reload.
                if (activity.returnPageIndex < 0) {
                    activity.returnPageIndex = 0;
                    return true;
                } else {
                    scrollView.scrollTo((activity.returnPageIndex) * activity.thumbnailParams.width, 0);

                    ImageView originImageView = (ImageView) ((RelativeLayout) ((RelativeLayout) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(activity.returnPageIndex + 1)).getChildAt(0)).getChildAt(0);
                    // This mirrors the right key: the previous selection, now at index + 1, is
                    // reloaded, then the new one, both with the new returnPageIndex.
                    activity.loadPageImageWithIndex(activity.returnPageIndex + 1, originImageView, activity.returnPageIndex);
                    ImageView curImageView = (ImageView) ((RelativeLayout) ((RelativeLayout) ((LinearLayout) scrollView.getChildAt(0)).getChildAt(activity.returnPageIndex)).getChildAt(0)).getChildAt(0);
                    activity.loadPageImageWithIndex(activity.returnPageIndex, curImageView, activity.returnPageIndex);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back follows the ResetTouchListener steps: thumbnails are hidden before
                // playPageSound so audio is not suppressed. The hotspot view is also hidden.
                activity.flipView.setCurrentRow(0);
                activity.flipView.setCanPlayAudioFlag(true);
                activity.thumbnailView.setVisibility(View.INVISIBLE);
                activity.pageProvider.playPageSound(activity.flipView.getCurrentIndex());
                activity.flipView.setIsSelectedPageNumberArea(false);
                activity.hotspotView.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        // Unhandled keys and all key-up events return false.
        return false;
    }
}
