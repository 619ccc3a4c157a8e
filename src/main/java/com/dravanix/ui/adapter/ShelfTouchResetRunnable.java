/*
 * Runs 50 ms after a shelf cell is released: it first clears the darkening, then passes the view's
 * tag to launchApp as the package name, so the tag must be a String.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class ShelfTouchResetRunnable implements Runnable {
    final BookShelfTouchListener owner;
    private final View view;

    ShelfTouchResetRunnable(BookShelfTouchListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        this.owner.adapter.setBrightness((ImageView) this.view, 0);
        this.owner.adapter.launchApp(this.owner.adapter.context,
                (String) this.view.getTag());
    }
}
