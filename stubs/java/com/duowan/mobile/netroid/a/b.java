// Stand-in for Netroid's disk cache (obfuscated name a.b): its folder and size; no queued request reads it.
package com.duowan.mobile.netroid.a;

import java.io.File;

public class b {
    public b(File rootDirectory, int maxCacheSizeInBytes) {
    }
}
