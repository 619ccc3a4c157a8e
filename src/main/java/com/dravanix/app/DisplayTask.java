/*
 * Runs on ImageLoader's handler thread to give a drawable taken from the cache to the callback. It
 * does nothing while loading is disabled.
 */
package com.dravanix.app;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class DisplayTask implements Runnable {
    final ImageLoader imageLoader;
    private final ImageCallback callback;
    private final ImageView view;
    private final Drawable drawable;
    private final int position;
    private final String url;

    DisplayTask (
            ImageLoader imageLoader, ImageCallback callback,
            ImageView view, Drawable drawable, int position, String url)
    {
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.view = view;
        this.drawable = drawable;
        this.position = position;
        this.url = url;
    }

    @Override
    public void run() {
        if (this.imageLoader.loadEnabled) {
            this.callback.onImageLoaded(this.view, this.drawable, this.position);
            // Tags the view as "position_url", for example "3_" followed by the URL; LoadTask
            // later parses the number before the first underscore.
            this.view.setTag(new StringBuilder(String.valueOf(this.position)).append("_").append(this.url).toString());
        }
    }
}
