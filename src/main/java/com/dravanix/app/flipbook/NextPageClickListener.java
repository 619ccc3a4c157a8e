/*
 * Turns the page forward on click by posting a NextPageClickRunnable to messageHandler rather than
 * swiping inside the click callback.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
    final StoryActivity activity;

    NextPageClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.messageHandler.post(new NextPageClickRunnable(this));
    }
}
