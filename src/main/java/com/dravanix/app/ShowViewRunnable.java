/*
 * Calls the owner's startListLoading with the captured view; owner.itemId is read when run, not
 * when this object is built.
 */
package com.dravanix.app;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final ItemDetailFragment owner;
    private final View v;

    ShowViewRunnable(ItemDetailFragment itemDetailFragment, View view) {
        this.owner = itemDetailFragment;
        this.v = view;
    }

    public void run() {
        this.owner.startListLoading(this.owner.itemId, this.v);
    }
}
