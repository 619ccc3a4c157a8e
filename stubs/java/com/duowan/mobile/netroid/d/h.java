// Stand-in for Netroid's image loader (obfuscated name d.h): its queue and cache, and the request factory that subclasses give.
package com.duowan.mobile.netroid.d;

import com.duowan.mobile.netroid.x;

public abstract class h {
    protected final x requestQueue;
    protected final l imageCache;

    public h(x requestQueue, l imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    /** Builds the request for an image URL, decoded at most maxWidth x maxHeight. */
    public abstract com.duowan.mobile.netroid.b.b a(String url, int maxWidth, int maxHeight);
}
