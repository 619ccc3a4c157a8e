// Stand-in for the app-store update service's "already downloaded" info (obfuscated name b).
package com.baidu.autoupdatesdk;

public class b {
    private final String installPath;

    b(String installPath) {
        this.installPath = installPath;
    }

    /** The downloaded installer's path. */
    public String a() {
        return installPath;
    }
}
