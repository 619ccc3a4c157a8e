/*
 * Runs 50 ms after GridTouchListener's audio-play broadcast with value 2, and returns the touched
 * grid image's brightness to 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class AudioShuiqiResetRunnable implements Runnable {
    final GridTouchListener owner;
    private final View view;

    AudioShuiqiResetRunnable(GridTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        this.owner.adapter.setBrightness((ImageView) this.view, 0);
    }
}
