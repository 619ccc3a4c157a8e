/*
 * Reacts to the speech switch: it copies the new state into the activity's speakEnabled flag and
 * stores it under KEY_SPEAK as 1 for on and 0 for off. sendPlayerMessage reads that flag to choose
 * the audio source.
 */
package com.dravanix.app.flipbook;

import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.myControl.BooleanStateListener;

class AudioSwitchCallback implements BooleanStateListener {
    final PoetryActivity activity;


    AudioSwitchCallback(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(boolean currentState) {
        if (currentState) {
            activity.speakEnabled = true;
        } else {
            activity.speakEnabled = false;
        }
        PrefsUtils.putInt(activity.appContext, PrefsUtils.KEY_SPEAK, !currentState ? 0 : 1);
    }
}
