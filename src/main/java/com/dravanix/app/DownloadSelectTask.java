/*
 * Posted by DownloadItemClickListener; when it runs, it asks the download activity to show the
 * detail list for the chosen position.
 */
package com.dravanix.app;

class DownloadSelectTask implements Runnable {
    private final int position;
    final DownloadItemClickListener listener;

    DownloadSelectTask(DownloadItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        this.listener.activity.updateDetailList(this.position);
    }
}
