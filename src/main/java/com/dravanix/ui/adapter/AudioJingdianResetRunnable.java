/*
 * Runs 50 ms after GridTouchListener sends the audio-play broadcast with value 1, and sets the
 * touched grid image's brightness back to 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class AudioJingdianResetRunnable implements Runnable {
    final GridTouchListener owner;
    private final View view;

    AudioJingdianResetRunnable(GridTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        this.owner.adapter.setBrightness((ImageView) this.view, 0);
    }
}
