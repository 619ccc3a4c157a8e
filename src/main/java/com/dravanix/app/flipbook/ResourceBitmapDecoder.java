/*
 * Decodes bitmaps from scene resources read through the native library, using the reader's handle
 * and a numeric resource id parsed from a string. When isLoaded is true both decode methods use
 * the given options; otherwise they decode and copy the result into a mutable RGB_565 bitmap.
 */
package com.dravanix.app.flipbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.db.entity.SceneReader;

class ResourceBitmapDecoder {
	String loaderTag = "StoryBook_ImageLoader";
	boolean enabled = true;
	int counter = 0;

	public ResourceBitmapDecoder(Context context) {
	}

	private byte[] readResourceBytes(SceneReader reader, int i, int resourceId)
	{
		// A null reader yields null, and both decode methods then return null.
		if (reader != null){
			byte rdata[] = NativeMethodUtils.SceneGetResource(reader.getHandle(), resourceId) ;
			return rdata;
		}
		return null;
	}

	public Bitmap decodeResource(SceneReader reader, int ptk, String resourceId, BitmapFactory.Options options, boolean isLoaded) {
		Bitmap bitmap = null;
		// Integer.valueOf throws NumberFormatException when resourceId is not a decimal number.
		byte[] buffer = readResourceBytes(reader, ptk,
				Integer.valueOf(resourceId).intValue());
		if (buffer != null) {
			int length = buffer.length;
			if (isLoaded) {
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, length, options);
			} else {
				// The copy uses RGB_565, two bytes a pixel against four for ARGB_8888; the first
				// decode is recycled once copied.
				Bitmap oldBitmap = BitmapFactory.decodeByteArray(buffer, 0, length, options);
				bitmap = oldBitmap.copy(Bitmap.Config.RGB_565, true);
				oldBitmap.recycle();
			}
		}
		return bitmap;
	}

	public Bitmap decodeResourceDirect(SceneReader sceneReader, int i,
			String resourceId, BitmapFactory.Options options, boolean isLoaded) {
		byte[] buffer = readResourceBytes(sceneReader, 0, Integer
				.valueOf(resourceId).intValue());
		if (buffer == null) {
			return null;
		}
		Bitmap db = null;
		int length = buffer.length;
		if (isLoaded) {
			db = BitmapFactory.decodeByteArray(buffer, 0, length, options);
		} else {
			// This path decodes without the options before copying to RGB_565.
			Bitmap nbd = BitmapFactory.decodeByteArray(buffer, 0, length);
			db = nbd.copy(Bitmap.Config.RGB_565, true);
		}
		return db;
	}

}
