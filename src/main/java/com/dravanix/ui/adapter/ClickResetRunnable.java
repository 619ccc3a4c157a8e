/*
 * Posted by ItemClickListener 200 ms after a click, it sets the clicked grid image's brightness
 * back to 0, clearing the darkening applied on release.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class ClickResetRunnable implements Runnable {
    final ItemClickListener owner;
    private final View view;

    ClickResetRunnable(ItemClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        this.owner.adapter.setBrightness((ImageView) this.view, 0);
    }
}
