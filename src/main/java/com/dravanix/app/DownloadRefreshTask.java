package com.dravanix.app;

/**
 * Runnable wrapper that calls recycleBackBitmap on the download activity when posted.
 */
class DownloadRefreshTask implements Runnable {
    final DownloadActivity activity;

    DownloadRefreshTask(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.recycleBackBitmap();
    }
}
