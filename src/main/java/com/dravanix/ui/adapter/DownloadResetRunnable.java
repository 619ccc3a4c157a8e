/*
 * Runs 50 ms after a release that broadcast a download request, and sets the touched grid image's
 * brightness back to 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class DownloadResetRunnable implements Runnable {
    final GridTouchListener owner;
    private final View view;

    DownloadResetRunnable(GridTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        owner.adapter.setBrightness((ImageView) view, 0);
    }
}
