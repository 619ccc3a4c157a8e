/*
 * Runs one step of single-pass GIF playback. It decodes the next frame scaled to the target view,
 * which must be an ImageView for the cast to succeed, shows it, and reposts itself. When the
 * decoder reports no next frame, it stops playing, unloads the handle and sends what 1 to the
 * callback if one is set.
 */
package com.dravanix.ui;

import android.os.Message;
import android.widget.ImageView;

import com.dravanix.common.utils.NativeMethodUtils;

class GifStreamTask implements Runnable {
	final GifImageView owner;

	GifStreamTask(GifImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		int next = NativeMethodUtils.zGifGetNextFrame(owner.gifHandle);
		if (next == 0) {
			owner.playing = false;
			owner.removeCallbacks(owner.streamRunnable);
			NativeMethodUtils.zGifUnloadData(owner.gifHandle);
			owner.gifHandle = 0;
			if (owner.callback != null) {
				Message msg = owner.callback.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		} else {
			byte[] frameData = NativeMethodUtils.zGifGetFrameData(owner.gifHandle);
			if (null != frameData) {
				long startTime = System.currentTimeMillis();
				((ImageView) owner.targetView).setImageBitmap(owner.decodeScaled(
						frameData, owner.targetView.getWidth(),
						owner.targetView.getHeight()));
				long endTime = System.currentTimeMillis();
				// Time spent decoding and displaying is taken off the frame delay. Example: with a
				// 100 ms delay and 30 ms of work, the next step is posted after 70 ms.
				long delay = owner.frameDelay - (endTime - startTime);
				owner.postDelayed(owner.streamRunnable, delay);
			} else {
				// With no frame data, the step waits the full frame delay and tries again.
				owner.postDelayed(owner.streamRunnable, owner.frameDelay);
			}
		}

	}
}
