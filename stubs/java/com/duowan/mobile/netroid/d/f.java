// Stand-in for Netroid's download controller (obfuscated name d.f): one file download, written straight into its store file.
package com.duowan.mobile.netroid.d;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.p;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runs one download: unless already discarded, streams the URL into the store file in 8 KB chunks,
 * posting start, progress, then success or error to the main thread, and always frees the
 * downloader's slot.
 */
public class f implements Runnable {
    private final d downloader;
    private final File storeFile;
    private final String url;
    private final p<Void> listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean discarded;

    f(d downloader, String storeFilePath, String url, p<Void> listener) {
        this.downloader = downloader;
        this.storeFile = new File(storeFilePath);
        this.url = url;
        this.listener = listener;
    }

    /** Discards the download: it stops, and the listener hears nothing more. */
    public void b() {
        discarded = true;
    }

    @Override
    public void run() {
        try {
            if (discarded) {
                return;
            }
            deliver(listener::a);
            HttpURLConnection connection = downloader.requestQueue.network.get(url);
            try (InputStream in = connection.getInputStream()) {
                long fileSize = connection.getContentLengthLong();
                storeFile.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(storeFile)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n = in.read(buffer); n >= 0 && !discarded; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        done += n;
                        long downloaded = done;
                        deliver(() -> listener.a(fileSize, downloaded));
                    }
                }
            } finally {
                connection.disconnect();
            }
            deliver(() -> listener.a((Void) null));
        } catch (IOException e) {
            deliver(() -> listener.a(new NetroidError(e)));
        } finally {
            downloader.finished();
        }
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!discarded) {
                callback.run();
            }
        });
    }
}
