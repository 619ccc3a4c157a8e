// Stand-in for the app-store update service's update info: the newer version the update descriptor announces.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    final int versionCode;
    final String versionName;
    final String apkUrl;

    AppUpdateInfo(int versionCode, String versionName, String apkUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
    }
}
