/*
 * Posted to ImageLoader's handler when loadInto throws, so the callback's onImageFailed runs on
 * that handler's thread with the view and list position. Unlike LoadedTask, it does not check
 * loadEnabled.
 */
package com.dravanix.app;

import android.widget.ImageView;

class FailedTask implements Runnable {
    final ImageLoader imageLoader;
    private final ImageCallback callback;
    private final ImageView view;
    private final int position;

    FailedTask(ImageLoader imageLoader, ImageCallback callback, ImageView view, int position) {
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        this.callback.onImageFailed(this.view, this.position);
    }
}
