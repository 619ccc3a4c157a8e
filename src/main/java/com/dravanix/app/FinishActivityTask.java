/*
 * Finishes the download activity; DownloadBackClickListener posts it 100 ms after a back tap.
 */
package com.dravanix.app;

class FinishActivityTask implements Runnable {
    final DownloadBackClickListener listener;

    FinishActivityTask(DownloadBackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.finish();
    }
}
