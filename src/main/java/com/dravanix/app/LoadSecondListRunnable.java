/*
 * Prunes old records before loading studyRecords, so the load runs after the pruning, then sends
 * code 1, which shows studyRecords.
 */
package com.dravanix.app;

class LoadSecondListRunnable implements Runnable {
    final ItemDetailFragment owner;

    LoadSecondListRunnable(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public void run() {
        this.owner.deleteOldRecords(this.owner.context);
        this.owner.studyRecords = this.owner.loadStudyRecords(this.owner.context);
        this.owner.handler.sendEmptyMessage(1);
    }
}
