/*
 * Posted three seconds after a download error to finish the activity.
 */
package com.dravanix.app;

class FinishTask implements Runnable {
    final DownloadCallback callback;

    FinishTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.act.finish();
    }
}
