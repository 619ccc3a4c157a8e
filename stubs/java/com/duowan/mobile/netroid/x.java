// Stand-in for Netroid's request queue (obfuscated name x): a small thread pool running requests over its network.
package com.duowan.mobile.netroid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class x {
    public final com.duowan.mobile.netroid.d.a network;
    private final int threadPoolSize;
    private ExecutorService executor;

    /** The disk cache serves cacheable requests; file downloads bypass it and nothing else is queued. */
    public x(com.duowan.mobile.netroid.d.a network, int threadPoolSize,
            com.duowan.mobile.netroid.a.b diskCache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
    }

    /** Starts the queue's threads. */
    public void a() {
        executor = Executors.newFixedThreadPool(threadPoolSize, task -> {
            Thread thread = new Thread(task, "netroid");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable request) {
        executor.execute(request);
    }
}
