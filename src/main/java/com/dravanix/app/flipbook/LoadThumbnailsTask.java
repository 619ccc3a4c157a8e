/*
 * Loads page images into the thumbnail strip's children on a background thread, making one
 * loadPageImage call per child. The order and range depend on the flip view's current index. The
 * Context argument is not stored.
 */
package com.dravanix.app.flipbook;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dravanix.R;

class LoadThumbnailsTask extends AsyncTask<Void, Void, Void> {
    final PoetryActivity activity;


    public LoadThumbnailsTask(PoetryActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int currentIndex = activity.flipView.getCurrentIndex();
        int inflateEnd = activity.thumbnailsLayout.getChildCount();

        int inflateStart;
        // From index 5 on, children 0 through the current one load first and then the rest; for
        // example, current 8 with 20 children loads 0–8 and then 9–19. Below 5, only children 5 to
        // the end load, for example 5–19. The second loop is skipped in that case because
        // inflateEnd already equals the child count.
        if (currentIndex >= 5) {
            inflateStart = 0;
            inflateEnd = currentIndex + 1;
        } else {
            inflateStart = 5;
        }

        for (int i = inflateStart; i < inflateEnd; i++) {
            final ImageView image = (ImageView) activity.thumbnailsLayout.getChildAt(i).findViewById(R.id.poetryimg);
            activity.loadPageImage(i, image);
        }

        final int count1 = activity.thumbnailsLayout.getChildCount();
        if (inflateEnd < count1) {
            for (int i = inflateEnd; i < count1; i++) {
                final ImageView image = (ImageView) activity.thumbnailsLayout.getChildAt(i).findViewById(R.id.poetryimg);
                activity.loadPageImage(i, image);
            }
        }

        return null;
    }


}
