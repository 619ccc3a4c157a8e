/*
 * Static helpers for views and images. They find the focused view's id, decode raw resources into
 * bitmaps or drawables at set sample sizes, and trim paths to shorter names. They also decode
 * URL-encoded file names and throttle repeated clicks using one shared timestamp.
 */
package com.dravanix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImageUtils {
	/**
	 * 获取当前指定activity上聚焦的view的id
	 */
	public static int getFocusedViewId(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int focousedViewId = -1;
		// findFocus returns null when nothing in the window has focus; the resulting exception is
		// swallowed, so the method returns -1.
		try {
			focousedViewId = decorView.findFocus().getId();
		} catch (Exception e) {

		}
		return focousedViewId;
	}

	/**
	 * 解析raw文件夹中的资源
	 */
	public static Bitmap decodeRawBitmap(Context context, int resoureid,
			BitmapFactory.Options options) {
		Resources res = context.getResources();
		InputStream isBmp = res.openRawResource(resoureid);
		Bitmap bitmap = null;
		// The finally block closes the stream even if decoding throws; a failure to close is only
		// logged.
		try {
			bitmap = BitmapFactory.decodeStream(isBmp, null, options);
		} finally {
			try {
				isBmp.close();

			} catch (IOException e) {
				Log.i("decodeBmpFromResoure", e.toString());
			}
		}
		return bitmap;
	}

	/**
	 * Time of the last accepted click, shared by every caller of isRapidClick.
	 */
	private static long lastClickTime;

	/**
	 * 通过raw解析图片资源
	 */
	public static Drawable decodeRawDrawable(Context context, int resoureid) {
		Resources res = context.getResources();
		InputStream isBmp = res.openRawResource(resoureid);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Sample size 2 decodes at half the width and height: a 400x300 resource becomes 200x150.
		options.inSampleSize = 2;
		try {
			bitmap = BitmapFactory.decodeStream(isBmp, null, options);
		} finally {
			try {
				isBmp.close();

			} catch (IOException e) {
				Log.i("decodeBmpFromResoure", e.toString());
			}
		}

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Removes everything up to and including the first separator, so only the first directory
	 * level is dropped: "a/b/c.png" gives "b/c.png".
	 */
	public static String stripDirectory(String filePath) {
		if (filePath.contains(File.separator)) {
			int beginIndex = filePath.indexOf(File.separator);
			int endIndex = filePath.length();
			return filePath.substring(beginIndex + 1, endIndex);
		}
		return filePath;
	}

	/**
	 * Rapid clicks do not update the timestamp, so a burst is measured from its last accepted
	 * click. Example with interval 500: clicks at 1000, 1300 and 1600 ms are accepted, rejected
	 * (300 ms) and accepted (600 ms). An elapsed time of zero or less counts as not rapid.
	 */
	public static boolean isRapidClick(int interval) {
		boolean isClickTooQuickly = false;
		long curTime = System.currentTimeMillis();
		long elapsedTime = curTime - lastClickTime;
		if (0 < elapsedTime && elapsedTime < interval) {
			isClickTooQuickly = true;
		} else {
			lastClickTime = curTime;
		}
		return isClickTooQuickly;
	}

	public static Drawable decodeRawDrawableFull(Context context, int resoureid) {
		Resources res = context.getResources();
		InputStream isBmp = res.openRawResource(resoureid);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Same as decodeRawDrawable but at full resolution, with a sample size of 1.
		options.inSampleSize = 1;
		options.inPurgeable = true;
		try {
			bitmap = BitmapFactory.decodeStream(isBmp, null, options);
		} finally {
			try {
				isBmp.close();

			} catch (IOException e) {
				Log.i("decodeBmpFromResoure", e.toString());
			}
		}

		return new BitmapDrawable(bitmap);
	}

	/**
	 * Decodes percent escapes as UTF-8, then keeps only the text after the last separator:
	 * "dir%2Fa%20b.png" gives "a b.png".
	 */
	public static String decodeUrlFileName(String encodeUrl) {
		String fileName = null;
		try {
			fileName = URLDecoder.decode(encodeUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (fileName.contains(File.separator)) {
			int beginIndex = fileName.lastIndexOf(File.separator);
			int endIndex = fileName.length();
			return fileName.substring(beginIndex + 1, endIndex);
		}
		return fileName;
	}
}
