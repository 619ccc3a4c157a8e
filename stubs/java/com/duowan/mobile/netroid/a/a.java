// Stand-in for Netroid's bitmap memory cache (obfuscated name a.a), the image loader's cache.
package com.duowan.mobile.netroid.a;

public class a implements com.duowan.mobile.netroid.d.l {
    public a(int maxSizeInBytes) {
    }
}
