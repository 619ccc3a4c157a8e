/*
 * Runs a looper for ImageLoaderPro. It creates the PreloadHandler on this thread before releasing
 * initSemaphore, so a caller waiting on the semaphore finds taskHandler set.
 */
package com.dravanix.app.flipbook;

import android.os.Looper;

class LooperThread extends Thread {
    final ImageLoaderPro loader;

    LooperThread(ImageLoaderPro loader) {
        this.loader = loader;
    }

    public void run() {
        Looper.prepare();
        loader.taskHandler = new PreloadHandler(this);
        loader.initSemaphore.release();
        Looper.loop();
    }
}
