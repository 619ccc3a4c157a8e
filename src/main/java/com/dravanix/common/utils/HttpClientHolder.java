package com.dravanix.common.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/** One HttpClient for the whole app, safe to use from several threads. */
public final class HttpClientHolder {
	private static HttpClient client;

	@SuppressWarnings("deprecation")
	public static synchronized HttpClient getClient() {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return client;
	}
}
