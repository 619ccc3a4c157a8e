/*
 * Turns each download event into a broadcast on DownloadManager's shared intent, with the task
 * name under "name": action 12 for connecting, 2 for started, 3 for finished and 4 for failed.
 * onIdle and onReadyToDownload send nothing. Every send holds the intent's lock while it fills the
 * extras, so another thread cannot change them mid-send.
 */
package com.dravanix.app.download;

import android.util.Log;

import com.dravanix.db.entity.RecordEntry;

class DownloadListener implements DownloadCallback {
    final DownloadManager manager;

    DownloadListener(DownloadManager manager1) {
        this.manager = manager1;
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onFinished(RecordEntry entry) {
        // The finished entry leaves the active queue first. Then idle tasks take the next pending
        // entries or stop, and only after that is the finish broadcast.
        this.manager.removeActiveTasks(entry);
        this.manager.refreshDownloaders();
        synchronized (this.manager.broadcastIntent) {
            this.manager.broadcastIntent.putExtra("action", 3);
            this.manager.broadcastIntent.putExtra("name", entry.getValue());
            this.manager.context.sendBroadcast(this.manager.broadcastIntent);
        }
        if (DownloadManager.debugEnabled) {
            Log.i(DownloadManager.logTag, "--finished");
        }

    }

    @Override
    public void onConnecting(String name) {
        synchronized (this.manager.broadcastIntent) {
            this.manager.broadcastIntent.putExtra("name", name);
            this.manager.broadcastIntent.putExtra("action", 12);
            this.manager.context.sendBroadcast(this.manager.broadcastIntent);
        }
    }

    @Override
    public void onStarted(String name) {
        synchronized (this.manager.broadcastIntent) {
            this.manager.broadcastIntent.putExtra("action", 2);
            this.manager.broadcastIntent.putExtra("name", name);
            this.manager.context.sendBroadcast(this.manager.broadcastIntent);
        }
    }

    @Override
    public void onFailed(String name) {
        // The argument goes out under "name"; ResetClickListener passes the entry's value here.
        synchronized (this.manager.broadcastIntent) {
            this.manager.broadcastIntent.putExtra("action", 4);
            this.manager.broadcastIntent.putExtra("name", name);
            this.manager.context.sendBroadcast(this.manager.broadcastIntent);
        }
    }

    @Override
    public void onReadyToDownload(String name) {
        if (DownloadManager.debugEnabled) {
            Log.i(DownloadManager.logTag, "--Ready to download--");
        }

    }
}
