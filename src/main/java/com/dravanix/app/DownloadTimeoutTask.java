/*
 * Seven seconds after the download starts, if no progress was ever reported, it calls b() on the
 * activity's download request and runs the callback's error path with a null error.
 */
package com.dravanix.app;

import com.duowan.mobile.netroid.NetroidError;

class DownloadTimeoutTask implements Runnable {
    final DownloadCallback callback;

    DownloadTimeoutTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (-1 == this.callback.downloadedBytes) {
            this.callback.act.downloadRequest.b();
            this.callback.a((NetroidError) null);
        }
    }
}
