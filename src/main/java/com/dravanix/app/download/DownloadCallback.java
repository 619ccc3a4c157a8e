/*
 * Stages of a download, reported as they happen; DownloadManager passes its DownloadListener to
 * each DownloadTask through setTask.
 */
package com.dravanix.app.download;

import com.dravanix.db.entity.RecordEntry;

public interface DownloadCallback {

    void onIdle();

    //完成
    void onFinished(RecordEntry downloadinfo);

    void onConnecting(String name);

    void onStarted(String name);

    void onFailed(String errormsg);

    //准备下载
    void onReadyToDownload(String name);

}
