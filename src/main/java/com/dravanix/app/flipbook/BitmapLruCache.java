/*
 * Caches bitmaps by string key, evicting the least recently used ones once their summed byte size
 * exceeds maxSize.
 */
package com.dravanix.app.flipbook;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * ImageLoaderPro's bitmap cache, sized in bytes.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {
	final ImageLoaderPro loader;

	BitmapLruCache(ImageLoaderPro loader, int maxSize) {
		super(maxSize);
		this.loader = loader;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Bytes per row times rows: a 100x50 ARGB_8888 bitmap counts 400 * 50 = 20000.
		return value.getRowBytes() * value.getHeight();
	}
}
