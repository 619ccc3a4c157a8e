/*
 * Runnable that, when run, sends a broadcast with the action
 * android.intent.action.DRAVANIX.DOWNLOAD from the study activity's context.
 */
package com.dravanix.app;

import com.dravanix.common.utils.BroadcastUtils;

class DownloadBroadcastTask implements Runnable {
    final StudyActivity activity;

    DownloadBroadcastTask(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BroadcastUtils.sendBroadcast(this.activity.context, "android.intent.action.DRAVANIX.DOWNLOAD", false);
    }
}
