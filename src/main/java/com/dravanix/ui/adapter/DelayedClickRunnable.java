/*
 * Runnable posted by DelayedClickListener. When it runs, it casts the stored view to ImageView and
 * calls the host adapter's setBrightness with 0, so any other view type throws.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

class DelayedClickRunnable implements Runnable {
    private final View view;
    final DelayedClickListener listener;

    DelayedClickRunnable(DelayedClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    public void run() {
        listener.host.setBrightness((ImageView)view, 0);
    }
}
