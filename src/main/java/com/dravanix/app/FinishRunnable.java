/*
 * Runnable that finishes the given ItemListActivity each time it is run.
 */
package com.dravanix.app;

class FinishRunnable implements Runnable {
    final ItemListActivity activity;

    FinishRunnable(ItemListActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
