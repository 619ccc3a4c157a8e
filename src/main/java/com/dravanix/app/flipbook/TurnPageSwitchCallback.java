/*
 * Listener the turn-page SlipButton calls on each toggle, the auto-turn counterpart of
 * AudioSwitchCallback. When the flag is on, a page with no audio swipes forward after 1500 ms.
 */
package com.dravanix.app.flipbook;

import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.myControl.BooleanStateListener;

class TurnPageSwitchCallback implements BooleanStateListener {
    final PoetryActivity activity;


    TurnPageSwitchCallback(PoetryActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps turnPageEnabled and KEY_TURN_PAGE in step (1 on, 0 off). playPageSound reads the flag
     * for auto-advance.
     */
    @Override
    public void onStateChanged(boolean currentState) {
        if (currentState) {
            activity.turnPageEnabled = true;
        } else {
            activity.turnPageEnabled = false;
        }

        PrefsUtils.putInt(activity.appContext, PrefsUtils.KEY_TURN_PAGE, !currentState ? 0 : 1);
    }

}
