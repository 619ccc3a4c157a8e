package com.dravanix.app.flipbook;

class DeferredInitRunnable implements Runnable {
    final StoryActivity activity;

    DeferredInitRunnable(StoryActivity activity) {
        this.activity = activity;
    }

    /**
     * needsInit makes this run once. It is cleared before onInitFinished, so a re-entry from there
     * skips init.
     */
    public void run() {
        if (activity.needsInit) {
            activity.initViews();
            activity.initData();
            activity.initSettings();
            activity.initPageList();
            activity.needsInit = false;
            activity.onInitFinished();
        }
    }
}
