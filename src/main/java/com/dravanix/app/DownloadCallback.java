/*
 * Listener for a TNetVideoActivity's resource download. The no-argument a() schedules
 * DelayedProgressTask at 3 s and DownloadTimeoutTask at 7 s on a private handler, and a(long,
 * long) records progress. a(NetroidError) and a(Void) each first remove the pending tasks, then
 * either tear the screen down or open the downloaded file.
 */
package com.dravanix.app;

import android.os.Handler;
import android.view.View;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.p;
import com.dravanix.common.utils.ScreenUtils;

import java.io.File;

class DownloadCallback extends p<Void> {
    final TNetVideoActivity act;
    /**
     * Stays -1 until the first progress report, and DownloadTimeoutTask reads a -1 at seven
     * seconds as no data received.
     */
    long downloadedBytes = -1;
    private Handler handler = new Handler();

    DownloadCallback(TNetVideoActivity activity) {
        this.act = activity;
    }

    @Override
    public void a() {
        this.handler.postDelayed(new DelayedProgressTask(this), 3000);
        this.handler.postDelayed(new DownloadTimeoutTask(this), 7000);
    }

    @Override
    public void a(long total, long progress) {
        this.downloadedBytes = progress;
    }

    @Override
    public void a(NetroidError netroidError) {
        // Removing the callbacks first keeps a pending delay task or timeout from acting after the
        // outcome is known.
        this.handler.removeCallbacksAndMessages(null);
        // Moves the web view one screen width off to the left.
        this.act.webView.setTranslationX((float) (0 - ScreenUtils.screenWidth));
        File localFile = new File(this.act.localPath);
        // Removes whatever part of the file was written at localPath.
        if (localFile.exists()) {
            localFile.delete();
        }
        this.act.toast.setText("加载资源失败，请检查网络");
        this.act.toast.show();
        // Finishes the activity three seconds after the failure toast.
        this.act.webView.postDelayed(new FinishTask(this), 3000);
    }

    @Override
    public void a(Void result) {
        // Resets finishOnCancel before the dialog is dismissed, undoing the value
        // DelayedProgressTask may have set.
        this.act.loadingDialog.finishOnCancel = 0;
        this.handler.removeCallbacksAndMessages(null);
        this.act.needRes = 0;
        this.act.openVideoResource(this.act.localPath);
        this.act.loadingView.setVisibility(View.INVISIBLE);
        this.act.loadingDialog.dismiss();
        this.act.webView.setVisibility(View.VISIBLE);
    }
}
