/*
 * Click counterpart of MenuTouchListener, with no pendingFlag check. It shows or creates the
 * settings panel, hides visible thumbnails, sets pendingFlag, stops playback at once instead of
 * after a delay, blocks flip audio, and posts a focus request to the panel.
 */
package com.dravanix.app.flipbook;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final StoryActivity activity;


    ShowPanelClickListener(StoryActivity storyActivity) {
        activity = storyActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.settingsView != null && !activity.settingsShown) {
            activity.settingsView.setVisibility(View.VISIBLE);
        } else {
            activity.createSettingsPanel(200, 200);
            if (activity.thumbnailView != null && activity.thumbnailView.getVisibility() == View.VISIBLE) {
                activity.thumbnailView.setVisibility(View.INVISIBLE);
            }
        }
        activity.pendingFlag = true;

        activity.pageFlipListener.stopPlayback();
        activity.flipView.setCanPlayAudioFlag(false);
        activity.messageHandler.post(new RequestFocusRunnable(this));
    }
}
