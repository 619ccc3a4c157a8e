// Stand-in for the app-store update service (obfuscated facade c): answers from the update descriptor on the stand-in server.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The descriptor's address is the application's meta-data {@link #DESCRIPTOR_URL}; the descriptor
 * holds the lines versionCode=, versionName= and apk= (the installer, relative to the descriptor).
 * An update is a versionCode above the installed one. Callbacks arrive on the main thread.
 */
public final class c {
    public static final String DESCRIPTOR_URL = "com.baidu.autoupdatesdk.UPDATE_URL";

    private c() {
    }

    /** Checks for an update; no descriptor address, an unreadable descriptor or no newer version give (null, null). */
    public static void a(Context context, d callback) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            AppUpdateInfo info = null;
            try {
                info = check(app);
            } catch (IOException | PackageManager.NameNotFoundException | RuntimeException e) {
                // no update known
            }
            File apk = info == null ? null : apkFile(app, info);
            b forInstall = apk != null && apk.isFile() ? new b(apk.getPath()) : null;
            AppUpdateInfo update = info;
            main.post(() -> callback.a(update, forInstall));
        }, "autoupdate").start();
    }

    /** Downloads the update's installer with progress. */
    public static void a(Context context, AppUpdateInfo info, e callback) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(callback::a);
            File apk = apkFile(app, info);
            File part = new File(apk.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(info.apkUrl).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + info.apkUrl);
                    }
                    long size = connection.getContentLengthLong();
                    apk.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long received = 0;
                        int shown = -1;
                        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                            received += n;
                            int percent = size > 0 ? (int) (received * 100 / size) : 0;
                            if (percent != shown) {
                                shown = percent;
                                long got = received;
                                main.post(() -> callback.a(percent, got, size));
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(apk)) {
                    throw new IOException("cannot write " + apk);
                }
                main.post(() -> callback.a(apk.getPath()));
            } catch (IOException ex) {
                part.delete();
                main.post(() -> callback.a(ex, ex.getMessage()));
            }
        }, "autoupdate").start();
    }

    /** Hands the installer to the system's package installer. */
    public static void a(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static AppUpdateInfo check(Context app) throws IOException, PackageManager.NameNotFoundException {
        PackageManager pm = app.getPackageManager();
        Bundle meta = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String url = meta == null ? null : meta.getString(DESCRIPTOR_URL);
        if (url == null) {
            return null;
        }
        Properties descriptor = new Properties();
        try (InputStream in = new URL(url).openStream()) {
            descriptor.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        int versionCode = Integer.parseInt(descriptor.getProperty("versionCode").trim());
        if (versionCode <= pm.getPackageInfo(app.getPackageName(), 0).versionCode) {
            return null;
        }
        return new AppUpdateInfo(versionCode, descriptor.getProperty("versionName"),
                new URL(new URL(url), descriptor.getProperty("apk").trim()).toString());
    }

    private static File apkFile(Context app, AppUpdateInfo info) {
        String name = info.apkUrl.substring(info.apkUrl.lastIndexOf('/') + 1);
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }
}
