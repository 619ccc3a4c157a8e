/*
 * Keeps process-wide networking objects in static fields that init builds once. Call init before
 * download, because download goes straight through the downloader field. A second init throws
 * IllegalStateException, since requestQueue is already set. init wires the objects in order: the
 * httpStack built with UTF-8, the requestQueue built over it with a "netroid" directory under the
 * external cache dir, then the image loader and downloader sharing that queue, and finally a() is
 * called on the queue.
 */
package com.dravanix;

import android.content.Context;

import com.duowan.mobile.netroid.d.a;
import com.duowan.mobile.netroid.x;

import java.io.File;

public class NetroidHolder {
	public static x requestQueue;
	public static com.duowan.mobile.netroid.d.h imageLoader;
	public static com.duowan.mobile.netroid.d.d downloader;

	public static com.duowan.mobile.netroid.d.f download(String url, String filePath,
			com.duowan.mobile.netroid.p<Void> listener) {
		return downloader.a(url, filePath, listener);
	}

	public static void init(Context context) {
		// requestQueue doubles as the "already initialized" flag, so it must be the field assigned
		// here.
		if (requestQueue != null) {
			throw new IllegalStateException("initialized");
		}
		a httpStack = new a(new com.duowan.mobile.netroid.c.b("netroid.cn",
				null), "UTF-8");

		requestQueue = new x(httpStack, 2,
				new com.duowan.mobile.netroid.a.b(new File(
						context.getExternalCacheDir(), "netroid"),
						50 * 1024 * 1024));

		imageLoader = new NetworkImageLoader(requestQueue, new com.duowan.mobile.netroid.a.a(
				2 * 1024 * 1024));
		downloader = new com.duowan.mobile.netroid.d.d(requestQueue, 1);

		// Called last, after every object that uses the queue has been built on it.
		requestQueue.a();
	}
}
