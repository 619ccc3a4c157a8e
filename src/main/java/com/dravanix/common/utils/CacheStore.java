package com.dravanix.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cached files of the app: the app-private file of a name, or, while there is none, the asset of
 * that name that ships with the app.
 */
public class CacheStore {
	private static final CacheStore instance = new CacheStore();

	public static CacheStore getInstance() {
		return instance;
	}

	/** The whole file, or null when neither the private file nor the asset can be read. */
	public byte[] readBytes(Context context, String name) {
		try {
			InputStream in;
			try {
				in = context.openFileInput(name);
			} catch (FileNotFoundException e) {
				in = context.getAssets().open(name);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] loadBytes(Context context, String name) {
		return readBytes(context, name);
	}

	public byte[] readFile(Context context, String name) {
		return readBytes(context, name);
	}

	/** The decoded text (see CryptoKeys.decode), or null for null. */
	public StringBuilder decodeText(byte[] data, String key) {
		return data == null ? null : new StringBuilder(CryptoKeys.decode(data, key));
	}

	public StringBuilder decrypt(byte[] data, String key) {
		return decodeText(data, key);
	}
}
