/*
 * Mirrors the auto-flip switch into the activity's turnPageEnabled flag and saves it under
 * KEY_AUTO_FLIP as 1 or 0, so StoryBroadcastReceiver's page-turn checks follow the switch.
 */
package com.dravanix.app.flipbook;

import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.myControl.BooleanStateListener;

class AutoFlipSwitchListener implements BooleanStateListener {
    final StoryActivity activity;

    AutoFlipSwitchListener(StoryActivity activity) {
        this.activity = activity;
    }

    public void onStateChanged(boolean currentState) {
        if (currentState) {
            activity.turnPageEnabled = true;
        } else {
            activity.turnPageEnabled = false;
        }
        PrefsUtils.putInt(activity.context, PrefsUtils.KEY_AUTO_FLIP, currentState ? 1 : 0);
    }
}
