/*
 * Handles touches on shelf cells. Releasing a finger darkens the touched image by 80 and posts
 * ShelfTouchResetRunnable to run 50 ms later, which restores the image and launches the app named
 * by its tag. A cancel just restores the brightness. Returning false leaves the event to the view
 * itself, including its click listener, and the adapter's context must be a StudyActivity for the
 * transition cast.
 */
package com.dravanix.ui.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.app.StudyActivity;

class BookShelfTouchListener implements View.OnTouchListener {

    final BookShelfAdapter adapter;

    BookShelfTouchListener(BookShelfAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

        case MotionEvent.ACTION_UP:
            this.adapter.setBrightness((ImageView) v, -80);
            v.postDelayed(new ShelfTouchResetRunnable(this, v), 50);
            ((StudyActivity)adapter.context).overridePendingTransition(0, 0);
            break;

        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_OUTSIDE:
            break;

        case MotionEvent.ACTION_CANCEL:
            this.adapter.setBrightness((ImageView) v, 0);
            break;

        default:
            break;
        }
        return false;
    }
}
