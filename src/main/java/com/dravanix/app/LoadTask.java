/*
 * Work done on the thread that ImageLoader.display starts for one image request. After waiting out
 * a disabled loader, it calls loadInto, which posts the result to the loader's handler thread
 * rather than calling the callback from here.
 */
package com.dravanix.app;

import android.widget.ImageView;

class LoadTask implements Runnable {
    final ImageLoader imageLoader;
    private final ImageCallback callback;
    private final boolean loadAsync;
    private final int position;
    private final ImageView view;
    private final String url;

    LoadTask(ImageLoader imageLoader, final String url, ImageView view, ImageCallback callback, boolean loadAsync, int position) {
        this.imageLoader = imageLoader;
        this.url = url;
        this.view = view;
        this.callback = callback;
        this.loadAsync = loadAsync;
        this.position = position;
    }

    @Override
    public void run() {
        // Blocks until wakeWaiters notifies. The flag is read under the lock that wakeWaiters
        // notifies under, so a wake between the check and the wait is not lost. An interrupt just
        // ends the wait.
        synchronized (this.imageLoader.loadLock) {
            if (!this.imageLoader.loadEnabled) {
                try {
                    this.imageLoader.loadLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // This load runs only when both flags are set. After disableLoading followed by
        // wakeWaiters, loadVisible is still false, so the call is skipped.
        if (this.imageLoader.loadEnabled && this.imageLoader.loadVisible) {
            this.imageLoader.loadInto(this.url, this.view, this.callback, this.loadAsync, this.position);
        }
        int myIndex = 0;
        if (this.view != null) {
            // Parses the number before the first underscore of the tag DisplayTask writes, so
            // "12_" plus a URL gives 12.
            String tag = (String) this.view.getTag();
            if (tag != null) {
                String indexStr = tag.substring(0, tag.indexOf("_"));
                if (indexStr != null) {
                    myIndex = Integer.valueOf(indexStr).intValue();
                }
            }
            // Loads again when the position lies in the inclusive range from setVisibleRange; with
            // the default range of 0 to 0, only position 0 qualifies.
            if (this.imageLoader.loadEnabled && this.position <= this.imageLoader.maxIndex && this.position >= this.imageLoader.minIndex) {
                this.imageLoader.loadInto(this.url, this.view, this.callback, this.loadAsync, this.position);
            }
        }
    }
}
