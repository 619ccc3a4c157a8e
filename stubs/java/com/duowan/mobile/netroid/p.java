// Stand-in for Netroid's request listener (obfuscated name p): callbacks arrive on the main thread.
package com.duowan.mobile.netroid;

public abstract class p<T> {
    /** Before the request starts. */
    public void a() {
    }

    /** Progress of a file download: its size (-1 if unknown) and the bytes received so far. */
    public void a(long fileSize, long downloadedSize) {
    }

    public void a(NetroidError error) {
    }

    /** Success, with the response. */
    public abstract void a(T response);
}
