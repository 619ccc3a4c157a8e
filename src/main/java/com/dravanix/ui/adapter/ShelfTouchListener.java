/*
 * On a shelf image, cancel clears the dim. Release dims the image, looks up the item by its tag,
 * and posts a ShelfTouchRunnable to open it, or a DownloadRunnable when the config-updated flag is
 * set. Either runnable clears the dim when it runs.
 */
package com.dravanix.ui.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.MyApplication;
import com.dravanix.app.StudyActivity;

class ShelfTouchListener implements View.OnTouchListener {
    final ShelfAdapter owner;

    ShelfTouchListener(ShelfAdapter adapter) {
        owner = adapter;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            default:
                break;

            // Cancel removes the dim without opening.
            case MotionEvent.ACTION_CANCEL:
                owner.applyDimFilter((ImageView) view, 0);
                break;

            case MotionEvent.ACTION_UP:
                // performClick runs ShelfClickListener first, which can post its own open. The
                // first-run flag checked in launchIntent then lets only the first of the two opens
                // start an activity.
                view.performClick();
                owner.applyDimFilter((ImageView) view, -80);
                String strValue = (String) view.getTag();
                int arr[] = owner.queryItemInfo(strValue);
                if (!MyApplication.getInstance().isCfgUpdated()) {
                    view.post(new ShelfTouchRunnable(this, arr, strValue, view));
                } else {
                    view.post(new DownloadRunnable(this, strValue, view));
                }
                ((StudyActivity) owner.context).overridePendingTransition(0, 0);
                break;
        }
        // Returns false so the view's own touch handling still receives the event.
        return false;
    }
}
