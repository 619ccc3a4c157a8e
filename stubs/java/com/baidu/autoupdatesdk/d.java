// Stand-in for the app-store update service's check callback (obfuscated name d).
package com.baidu.autoupdatesdk;

public interface d {
    /** info: the newer version, or null; forInstall: its installer if already downloaded, or null. */
    void a(AppUpdateInfo info, b forInstall);
}
