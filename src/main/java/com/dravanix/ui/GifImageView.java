/*
 * Plays an animated GIF on another view by driving a native GIF decoder through an integer handle
 * and posting its work to itself with post and postDelayed. The bytes come from an ImageCache, an
 * asset file or a byte array; the array constructor defers the native load to a posted
 * GifLoadTask. start rewinds and posts GifFrameTask for timed, optionally looping playback.
 * playStream posts GifStreamTask for a single pass that sends the callback Handler what 0 at the
 * start and what 1 at the end. The tasks read and write this object's package-private fields
 * directly.
 */
package com.dravanix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dravanix.app.coverflow.ImageCache;
import com.dravanix.common.utils.NativeMethodUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.WeakHashMap;

/***
 * 方便使用gif动图的封装类
 * 
 */
@SuppressLint("NewApi")
public class GifImageView extends MessageHandler {
	/**
	 * Zero means nothing is loaded; setTargetView posts a first-frame task only when this is
	 * non-zero, and release and GifStreamTask set it back to 0 after unloading.
	 */
	int gifHandle = 0;
	int frameDelay = 0;
	Handler callback;
	boolean playing = false;
	View targetView = null;
	/**
	 * Frame count reported by the decoder; GifFrameTask keeps animating only when it is at least
	 * 2.
	 */
	int frameCount = 1;
	public boolean stopAtEnd = false;
	Bitmap currentFrame = null;
	/**
	 * Decoded frames by index, held in a WeakHashMap so entries can vanish; readers decode again
	 * on a miss.
	 */
	WeakHashMap<Integer, Bitmap> frameCache = null;
	int frameIndex = 0;
	/**
	 * When false, release only pauses and keeps the native handle loaded, so start can play the
	 * same GIF again.
	 */
	public boolean releaseOnStop = true;
	boolean stopWhenHidden = true;

	public GifImageView(Context context, ImageCache cache, String gifFileName) {
		super(context);
		initDecodeOptions();
		byte[] data = cache.getImageData(gifFileName);
		gifHandle = NativeMethodUtils.zGifLoadData(data, data.length);
		frameCount = NativeMethodUtils.zGifGetFrameNumber(gifHandle);
		if (null == frameCache) {
			frameCache = new WeakHashMap<Integer, Bitmap>(frameCount);
		} else {
			frameCache.clear();
		}
		frameDelay = NativeMethodUtils.zGifGetFrameDelay(gifHandle);
		NativeMethodUtils.zGifGetFirstFrame(gifHandle);
		frameIndex = 0;
	}

	public GifImageView(Context context, String gifFileName) {
		super(context);

		initDecodeOptions();
		AssetManager amanager = context.getAssets();
		try {
			// 获取gif图片文件
			InputStream ins = amanager.open(gifFileName);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// 将数据写入到内存
			byte[] buf = new byte[1024];
			int size = 0;
			while ((size = ins.read(buf)) != -1) {
				byteOut.write(buf, 0, size);
			}
			byteOut.close();
			ins.close();
			byte[] data = byteOut.toByteArray();
			gifHandle = NativeMethodUtils.zGifLoadData(data, data.length);
			frameCount = NativeMethodUtils.zGifGetFrameNumber(gifHandle);
			if (null == frameCache) {
				frameCache = new WeakHashMap<Integer, Bitmap>(frameCount);
			} else {
				frameCache.clear();
			}
		} catch (Exception e) {
			if (null == frameCache) {
				frameCache = new WeakHashMap<Integer, Bitmap>(frameCount);
			}

		}
		frameDelay = NativeMethodUtils.zGifGetFrameDelay(gifHandle);
		NativeMethodUtils.zGifGetFirstFrame(gifHandle);
		frameIndex = 0;

	}

	public GifImageView(Context context, byte[] data) {
		super(context);

		initDecodeOptions();
		if (null == frameCache) {
			frameCache = new WeakHashMap<Integer, Bitmap>(frameCount);
		} else {
			frameCache.clear();
		}
		// setGifData first releases, then posts a GifLoadTask, so the handle and frame count are
		// filled in later on the handler rather than during construction.
		setGifData(data);
	}

	/**
	 * 设置自定义指定宽高的Options配置
	 */
	private BitmapFactory.Options decodeOptions = null;

	/**
	 * Options shared by every decodeScaled call. RGB_565 stores 2 bytes per pixel, and zero
	 * densities with inScaled off keep the decoder from rescaling for screen density.
	 */
	private void initDecodeOptions() {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inTargetDensity = 0;
		decodeOptions.inScaled = false;
		decodeOptions.inDensity = 0;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inJustDecodeBounds = true;// 读取图片头信息, 不申请内存空间
		decodeOptions.inSampleSize = 1;
	}

	/***
	 * 将gif的二进制流转换成bitmap并设置比例
	 */
	final Bitmap decodeScaled(byte[] data, int proportionWidth,
			int proportionHeight) {

		Bitmap bm = null;
		if (null != data) {
			// Without a positive view size, the bounds pass is skipped and the decode uses
			// whatever sample size the options last held.
			if (proportionWidth > 0 && proportionHeight > 0) {
				decodeOptions.inJustDecodeBounds = true;
				decodeOptions.inSampleSize = 1;

				// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeByteArray(data, 0, data.length,
						decodeOptions);

				float scaleWidth = decodeOptions.outWidth * 1.0f
						/ proportionWidth;
				float scaleHeight = decodeOptions.outHeight * 1.0f
						/ proportionHeight;

				// Takes the smaller of the two ratios. Example: an 800x600 frame for a 200x200
				// view gives ratios 4 and 3, so scale is 3 and the sample size is 3; the size is
				// capped at 6.
				float scale = (scaleWidth > scaleHeight) ? scaleHeight
						: scaleWidth;
				if (scale < 2) {
					decodeOptions.inSampleSize = 1;
				} else if (scale < 3) {
					decodeOptions.inSampleSize = 2;
				} else if (scale < 4) {
					decodeOptions.inSampleSize = 3;
				} else if (scale < 5) {
					decodeOptions.inSampleSize = 4;
				} else if (scale < 6) {
					decodeOptions.inSampleSize = 5;
				} else {
					decodeOptions.inSampleSize = 6;
				}

			}
			decodeOptions.inJustDecodeBounds = false;// 读取图片内容
			bm = BitmapFactory.decodeByteArray(data, 0, data.length,
					decodeOptions);
		}
		return bm;
	}

	public void start() {
		playing = true;
		NativeMethodUtils.zGifGetFirstFrame(gifHandle);
		frameIndex = 0;
		post(frameRunnable);
	}

	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	/**
	 * Posts the first frame only when a GIF is loaded; GifLoadTask calls this again after loading,
	 * so a view set earlier still gets its first frame.
	 */
	public void setTargetView(View view) {
		this.targetView = view;
		if (gifHandle != 0) {
			post(new GifFirstFrameTask(this));
		}
	}

	public void setStopWhenHidden(boolean stop) {
		stopWhenHidden = stop;
	}

	/**
	 * release stops any running frame loop and, when releaseOnStop is set, unloads the previous
	 * handle before the new bytes are loaded.
	 */
	public void setGifData(byte[] gifData) {
		release();
		post(new GifLoadTask(this, gifData));
	}

	/**
	 * The callback gets what 0 right after the stream task is posted; GifStreamTask sends what 1
	 * when the pass ends.
	 */
	public void playStream() {
		playing = true;
		post(streamRunnable);

		if (callback != null) {
			Message msg = callback.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		}
	}

	public void pause() {
		playing = false;
		removeCallbacks(frameRunnable);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void release() {
		this.pause();
		if (releaseOnStop) {
			NativeMethodUtils.zGifUnloadData(gifHandle);
			gifHandle = 0;
		}
	}

	Runnable frameRunnable = new GifFrameTask(this);

	Runnable streamRunnable = new GifStreamTask(this);
}
