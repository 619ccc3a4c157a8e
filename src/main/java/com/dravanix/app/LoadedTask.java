/*
 * Delivers a freshly decoded drawable, which may be null, to the callback on the loader's handler
 * thread, and drops it while loading is disabled. Unlike DisplayTask, it does not tag the view.
 */
package com.dravanix.app;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class LoadedTask implements Runnable {
    final ImageLoader imageLoader;
    private final ImageCallback callback;
    private final Drawable drawable;
    private final int position;
    private final ImageView view;

    LoadedTask (
            ImageLoader imageLoader, ImageCallback callback,
            ImageView view, Drawable drawable, int position)
    {
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.view = view;
        this.drawable = drawable;
        this.position = position;
    }

    @Override
    public void run() {
        if (this.imageLoader.loadEnabled) {
            this.callback.onImageLoaded(this.view, this.drawable, this.position);
        }
    }
}
