package com.dravanix.app.flipbook;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final StoryActivity activity;


    ShowPanelClickListener(StoryActivity storyActivity) {
        activity = storyActivity;
    }

    /**
     * Same opening steps as MenuTouchListener, but the controller opens at once and a focus
     * request is posted instead of a sound.
     */
    @Override
    public void onClick(View v) {
        if (activity.menuPanel != null && !activity.useFloatingMenu) {
            activity.menuPanel.setVisibility(View.VISIBLE);
        } else {
            activity.showFloatingMenu(200, 200);
            if (activity.overlayView != null && activity.overlayView.getVisibility() == 0) {
                activity.overlayView.setVisibility(View.INVISIBLE);
            }
        }
        activity.menuShown = true;

        activity.menuController.open();
        activity.flipView.setCanPlayAudioFlag(false);
        // menuPanel must be non-null when the posted focus request runs.
        activity.uiHandler.post(new RequestFocusRunnable(this));
    }
}
