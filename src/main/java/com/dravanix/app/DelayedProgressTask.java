/*
 * Posted by DownloadCallback three seconds after a download starts, it makes the loading dialog
 * cancelable and sets its finishOnCancel to 1.
 */
package com.dravanix.app;

class DelayedProgressTask implements Runnable {
    final DownloadCallback callback;

    DelayedProgressTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.act.loadingDialog.finishOnCancel = 1;
        this.callback.act.loadingDialog.setCancelable(true);
    }
}
