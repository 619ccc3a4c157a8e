package com.dravanix.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** Bitmap decoding and conversion. A null input gives null. */
public final class BitmapUtils {

	/** A resource image at its own pixel size, without density scaling. */
	public static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static Bitmap readBitmap(Context context, int resId) {
		return loadBitmap(context, resId);
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return loadBitmap(context, resId);
	}

	public static Bitmap decode(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap decodeBitmap(byte[] data) {
		return decode(data);
	}

	public static Bitmap decodeBytes(byte[] data) {
		return decode(data);
	}

	public static Bitmap decodeImage(byte[] data) {
		return decode(data);
	}

	public static Bitmap decodeSceneImage(byte[] data) {
		return decode(data);
	}

	public static Bitmap bytesToBitmap(byte[] data) {
		return decode(data);
	}

	/** At its own size while the target has none (not laid out yet). */
	public static Bitmap decodeScaled(byte[] data, int width, int height) {
		Bitmap bitmap = decode(data);
		return bitmap == null || width <= 0 || height <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** PNG bytes of the bitmap. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@SuppressWarnings("deprecation")
	public static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return toDrawable(bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The bitmap scaled to the screen size. */
	public static Bitmap fitToScreen(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ScreenUtils.getInstance(context);
		return Bitmap.createScaledBitmap(bitmap, ScreenUtils.screenWidth, ScreenUtils.screenHeight, true);
	}

	public static Bitmap scaleToScreen(Context context, Bitmap bitmap) {
		return fitToScreen(context, bitmap);
	}
}
