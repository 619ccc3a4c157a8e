/*
 * Loads GIF bytes into the native decoder on the owner's handler and fills in the owner's handle,
 * frame count, cache, delay and frame index. If a target view is already set, it then calls
 * setTargetView again, which posts the first frame now that the handle is non-zero.
 */
package com.dravanix.ui;

import android.graphics.Bitmap;
import android.util.Log;

import com.dravanix.common.utils.NativeMethodUtils;

import java.util.WeakHashMap;

/***
 * 装载Gif资源文件的任务
 * 
 * 
 */
class GifLoadTask implements Runnable {
	private final byte[] gifData;
	final GifImageView owner;

	GifLoadTask(GifImageView owner, byte[] gifData) {
		this.owner = owner;
		this.gifData = gifData;
	}

	@Override
	public void run() {
		// Load errors are logged, the handle is reset to 0 and the delay and first-frame calls
		// below are skipped.
		try {
			owner.gifHandle = NativeMethodUtils.zGifLoadData(gifData, gifData.length);
			owner.frameCount = NativeMethodUtils.zGifGetFrameNumber(owner.gifHandle);
			// The cache is created or emptied so that frames cached for a previously loaded GIF
			// are never shown for this one.
			if (null == owner.frameCache) {
				owner.frameCache = new WeakHashMap<Integer, Bitmap>(owner.frameCount);
			} else {
				owner.frameCache.clear();
			}
		} catch (Exception e) {
			Log.e("GifLoadTask", "gif load failed", e);
			owner.gifHandle = 0;
			owner.frameCount = 0;
			return;
		}
		owner.frameDelay = NativeMethodUtils.zGifGetFrameDelay(owner.gifHandle);
		NativeMethodUtils.zGifGetFirstFrame(owner.gifHandle);
		owner.frameIndex = 0;

		if (null != owner.targetView) {
			owner.setTargetView(owner.targetView);
		}
	}
}
