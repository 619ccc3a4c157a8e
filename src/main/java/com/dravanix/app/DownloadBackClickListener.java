/*
 * Handles a back tap on the download screen by posting FinishActivityTask to the tapped view,
 * which finishes the activity 100 ms later.
 */
package com.dravanix.app;

import android.view.View;

class DownloadBackClickListener implements View.OnClickListener {
    final DownloadActivity activity;

    DownloadBackClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.postDelayed(new FinishActivityTask(this), 100);
    }
}
