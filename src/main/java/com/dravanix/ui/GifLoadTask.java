package com.dravanix.ui;

import android.graphics.Bitmap;

import com.dravanix.common.utils.NativeMethodUtils;

import java.util.WeakHashMap;

/***
 * 装载Gif资源文件的任务
 * 
 * 
 */
class GifLoadTask implements Runnable {
	/**
	 * Held until run, which happens on the owner's queue.
	 */
	private final byte[] gifData;
	final GifImageView owner;

	GifLoadTask(GifImageView owner, byte[] gifData) {
		this.owner = owner;
		this.gifData = gifData;
	}

	@Override
	public void run() {
		// Load errors are swallowed. The delay and first-frame calls below still run, on a 0
		// handle if the load failed.
		try {
			owner.gifHandle = NativeMethodUtils.zGifLoadData(gifData, gifData.length);
			owner.frameCount = NativeMethodUtils.zGifGetFrameNumber(owner.gifHandle);
			if (null == owner.frameCache) {
				owner.frameCache = new WeakHashMap<Integer, Bitmap>(owner.frameCount);
			} else {
				owner.frameCache.clear();
			}
		} catch (Exception e) {

		}
		owner.frameDelay = NativeMethodUtils.zGifGetFrameDelay(owner.gifHandle);
		NativeMethodUtils.zGifGetFirstFrame(owner.gifHandle);
		owner.frameIndex = 0;

		// Goes through setTargetView again so the first frame shows now that a handle exists.
		if (null != owner.targetView) {
			owner.setTargetView(owner.targetView);
		}
	}
}
