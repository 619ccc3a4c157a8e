/*
 * Runnable that asks the owning fragment to start list loading for its itemId, using the view
 * given at construction.
 */
package com.dravanix.app;

import android.view.View;

/**
 * 更新视图的Runnable
 */
class DelayedViewUpdater implements Runnable {
    private final View view;

    final ItemDetailFragment owner;

    DelayedViewUpdater(ItemDetailFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // owner.itemId is read when run executes, not when the runnable is built.
        owner.startListLoading(owner.itemId, view);
    }
}
