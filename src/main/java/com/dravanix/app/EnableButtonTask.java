/*
 * Re-enables the video activity's click overlay; VideoDataClickListener posts it 1200 ms after
 * disabling the overlay.
 */
package com.dravanix.app;

class EnableButtonTask implements Runnable {
    final VideoDataClickListener listener;

    EnableButtonTask(VideoDataClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.clickOverlay.setEnabled(true);
    }
}
