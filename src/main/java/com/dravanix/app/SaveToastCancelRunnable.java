/*
 * Holds a CustomToast and cancels it when run, so the cancel can be handed to anything that runs a
 * Runnable.
 */
package com.dravanix.app;

import com.dravanix.ui.myControl.CustomToast;

class SaveToastCancelRunnable implements Runnable {
    private final CustomToast target;
    final ItemDetailFragment owner;

    SaveToastCancelRunnable(ItemDetailFragment itemDetailFragment, CustomToast customToast) {
        this.owner = itemDetailFragment;
        this.target = customToast;
    }

    public void run() {
        this.target.cancel();
    }
}
