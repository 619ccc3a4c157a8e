/*
 * Turns the page back on click by posting a PrePageClickRunnable to messageHandler.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class PrePageClickListener implements View.OnClickListener {
    final StoryActivity activity;

    PrePageClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.messageHandler.post(new PrePageClickRunnable(this));
    }
}
