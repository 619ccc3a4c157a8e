/*
 * Clicks the vdhzz view to advance when no media player exists, or, on step 2, once the player
 * stops, re-posting itself on pageWidget every 100 ms while audio plays.
 */
package com.dravanix.app.HappyEnglish;

import com.dravanix.R;

/**
 * Auto-advance task for step transitions
 */
class AutoNextTask implements Runnable {
    final TheGJYB owner;

    AutoNextTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        if (owner.isFinishing()) return;
        if (owner.mediaPlayer == null) {
            owner.findViewById(R.id.vdhzz).performClick();
        } else if (2 == owner.currentStep) {
            if (owner.mediaPlayer == null || !owner.mediaPlayer.isPlaying())
                owner.findViewById(R.id.vdhzz).performClick();
            else
                owner.pageWidget.postDelayed(this, 100);
        }
    }
}
