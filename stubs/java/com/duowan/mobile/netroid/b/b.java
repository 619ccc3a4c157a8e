// Stand-in for Netroid's image request (obfuscated name b.b): an image URL and the largest size to decode it at.
package com.duowan.mobile.netroid.b;

public class b {
    public final String url;
    public final int maxWidth;
    public final int maxHeight;

    public b(String url, int maxWidth, int maxHeight) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
