// Stand-in for the app-store update service's download callback (obfuscated name e).
package com.baidu.autoupdatesdk;

public interface e {
    /** The download starts. */
    void a();

    /** The installer is downloaded to apkPath. */
    void a(String apkPath);

    void a(int percent, long received, long fileSize);

    void a(Throwable error, String message);

    /** The download was stopped. */
    void b();
}
