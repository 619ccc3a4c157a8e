package com.dravanix.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Keys of the hidden texts. The cipher is not part of this program, so decoding passes the bytes
 * through unchanged: the content and the server hold plain text.
 */
public final class CryptoKeys {
	public static final String TEXT_KEY = "text";
	public static final String CONFIG_KEY = "config";
	public static final String bookConfigKey = CONFIG_KEY;
	public static final String cipherKey = CONFIG_KEY;

	/** The UTF-8 text of the bytes, or null for null. */
	public static String decode(byte[] data, String key) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}
}
