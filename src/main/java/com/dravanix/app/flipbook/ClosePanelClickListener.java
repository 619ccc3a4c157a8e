/*
 * Closes the settings panel on click: it hides the panel, resets the flip view to row 0,
 * re-enables page audio, clears pendingFlag and replays the current page's sound.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class ClosePanelClickListener implements View.OnClickListener {
    final StoryActivity activity;

    ClosePanelClickListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.settingsView.setVisibility(View.GONE);
        activity.flipView.setCurrentRow(0);
        activity.flipView.setCanPlayAudioFlag(true);
        activity.pendingFlag = false;
        activity.pageFlipListener.playPageSound(activity.flipView.getCurrentIndex());
    }
}
