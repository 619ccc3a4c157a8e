/*
 * Runs 50 ms after GridTouchListener sends the shelf broadcast for an item that has records, and
 * sets that grid image's brightness back to 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class ShelfResetRunnable implements Runnable {
    final GridTouchListener owner;
    private final View view;

    ShelfResetRunnable(GridTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        owner.adapter.setBrightness((ImageView) this.view, 0);
    }
}
