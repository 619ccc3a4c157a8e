// Stand-in for Netroid's file downloader (obfuscated name d.d): runs at most parallelTaskCount downloads at once on the queue.
package com.duowan.mobile.netroid.d;

import com.duowan.mobile.netroid.p;
import com.duowan.mobile.netroid.x;

import java.util.ArrayDeque;

public class d {
    final x requestQueue;
    private final int parallelTaskCount;
    private final ArrayDeque<f> waiting = new ArrayDeque<>();
    private int running;

    public d(x requestQueue, int parallelTaskCount) {
        this.requestQueue = requestQueue;
        this.parallelTaskCount = parallelTaskCount;
    }

    /** Queues a download of url into storeFilePath; the listener hears of it on the main thread. */
    public f a(String storeFilePath, String url, p<Void> listener) {
        f controller = new f(this, storeFilePath, url, listener);
        synchronized (this) {
            waiting.add(controller);
        }
        schedule();
        return controller;
    }

    synchronized void finished() {
        running--;
        schedule();
    }

    private synchronized void schedule() {
        while (running < parallelTaskCount && !waiting.isEmpty()) {
            running++;
            requestQueue.execute(waiting.poll());
        }
    }
}
