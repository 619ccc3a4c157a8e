/*
 * Cancels the given CustomToast when run; posting it with a delay ends the toast's display at that
 * moment.
 */
package com.dravanix.app;

import com.dravanix.ui.myControl.CustomToast;

class PasswordMismatchToastCancelRunnable implements Runnable {
    private final CustomToast target;
    final ItemDetailFragment owner;

    PasswordMismatchToastCancelRunnable(ItemDetailFragment itemDetailFragment, CustomToast customToast) {
        this.owner = itemDetailFragment;
        this.target = customToast;
    }

    public void run() {
        this.target.cancel();
    }
}
