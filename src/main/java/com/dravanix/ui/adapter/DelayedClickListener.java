/*
 * On click, posts a DelayedClickRunnable to the clicked view that runs after 50 ms and resets the
 * view's brightness through the host adapter.
 */
package com.dravanix.ui.adapter;

import android.view.View;

class DelayedClickListener implements View.OnClickListener {
    final BookShelfAdapter host;

    DelayedClickListener(BookShelfAdapter shelf) {
        host = shelf;
    }

    public void onClick(View view) {
        view.postDelayed(new DelayedClickRunnable(this, view), 50L);
    }
}
