/*
 * Fills installedApps from getLauncherUids, then sends code 0, the code AdapterSwitchHandler uses
 * to show that list.
 */
package com.dravanix.app;

class LoadFirstListRunnable implements Runnable {
    final ItemDetailFragment owner;

    LoadFirstListRunnable(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public void run() {
        this.owner.installedApps = this.owner.getLauncherUids(this.owner.context);
        this.owner.handler.sendEmptyMessage(0);
    }
}
