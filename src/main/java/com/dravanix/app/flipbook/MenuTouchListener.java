/*
 * Opens the settings panel when the menu button is pressed, unless a panel is already pending. On
 * press, it reshows the existing panel or creates one and hides any visible thumbnails. It then
 * sets pendingFlag, blocks flip audio, plays a pop sound and stops playback 500 ms later. On
 * release, it restores the normal background.
 */
package com.dravanix.app.flipbook;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener implements View.OnTouchListener {
    final StoryActivity activity;


    MenuTouchListener(StoryActivity storyActivity) {
        activity = storyActivity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!activity.pendingFlag) {
                v.setBackground(activity.coverFlow.getDrawable("menu_selected"));

                // An existing panel is only reshown when settingsShown is false. Otherwise
                // createSettingsPanel is called again.
                if (activity.settingsView != null && !activity.settingsShown) {
                    activity.settingsView.setVisibility(View.VISIBLE);
                } else {
                    activity.createSettingsPanel(200, 200);
                    if (activity.thumbnailView != null && activity.thumbnailView.getVisibility() == View.VISIBLE) {
                        activity.thumbnailView.setVisibility(View.INVISIBLE);
                    }
                }
                // While pendingFlag is set, later presses do nothing here and playPageSound
                // returns early; OutsideTouchListener clears the flag.
                activity.pendingFlag = true;
                activity.messageHandler.postDelayed(new DelayedShowRunnable(this), 500);

                activity.flipView.setCanPlayAudioFlag(false);
                activity.messageHandler.post(new PlayPopSoundRunnable(this));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackground(activity.coverFlow.getDrawable("menu"));
        }
        return false;
    }


}
