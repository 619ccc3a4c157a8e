/*
 * Requests the video list from the page. It disables the overlay, clears callbacks pending on its
 * handler, schedules EnableButtonTask after 1200 ms and runs the page's getVideoData(dataurl).
 */
package com.dravanix.app;

import android.view.View;

class VideoDataClickListener implements View.OnClickListener {
    final TNetVideoActivity activity;

    VideoDataClickListener(TNetVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clickOverlay.setEnabled(false);
        // 避免过于频繁点击后,出发多次回调而反复重置控件的可用性.
        activity.clickOverlay.getHandler().removeCallbacksAndMessages(null);
        activity.clickOverlay.postDelayed(new EnableButtonTask(this), 1200L);
        activity.webView.loadUrl("javascript:getVideoData(dataurl)");
    }
}
