/*
 * Mirrors the sound switch into the activity's speakEnabled flag and saves it under KEY_SOUND as 1
 * or 0. StoryBroadcastReceiver uses speakEnabled to choose between its two page-turn paths.
 */
package com.dravanix.app.flipbook;

import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.myControl.BooleanStateListener;

class SoundSwitchListener implements BooleanStateListener {
    final StoryActivity activity;

    SoundSwitchListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onStateChanged(boolean currentState) {
        if (currentState) {
            activity.speakEnabled = true;
        } else {
            activity.speakEnabled = false;
        }
        PrefsUtils.putInt(activity.context, PrefsUtils.KEY_SOUND, currentState ? 1 : 0);
    }
}
