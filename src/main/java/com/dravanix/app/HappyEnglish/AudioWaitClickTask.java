/*
 * Polls every 100 ms while TheGJYB is on step 4 and its media player is playing, then clicks view
 * 4001 once playback stops or no player exists; it stops rescheduling when the step changes or the
 * activity finishes.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

/**
 * Audio wait repeat task
 */
class AudioWaitClickTask implements Runnable {
    final TheGJYB owner;

    AudioWaitClickTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        if (4 != owner.currentStep || owner.isFinishing()) return;
        View dmhz = owner.findViewById(4001);
        if (owner.mediaPlayer == null || !owner.mediaPlayer.isPlaying())
            dmhz.performClick();
        else
            dmhz.postDelayed(this, 100);
    }
}
