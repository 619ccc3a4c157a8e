/*
 * Runs one step of timed GIF playback, posted on the owner: it advances the native decoder, shows
 * the frame on the target view and reposts itself after that frame's delay. The owner is released
 * when the view is hidden and stopWhenHidden is set, or when the end is reached with stopAtEnd. It
 * is also released when playing is off, there are fewer than two frames, or the delay is not
 * positive. While the window is not visible, the step only rechecks every 700 ms without
 * advancing.
 */
package com.dravanix.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.common.utils.NativeMethodUtils;

class GifFrameTask implements Runnable {
	final GifImageView owner;

	GifFrameTask(GifImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (null != owner.targetView) {
			if (owner.stopWhenHidden && !owner.targetView.isShown()) {
				owner.release();
			} else if (owner.targetView.getWindowVisibility() != View.VISIBLE) {
				owner.postDelayed(this, 700);
			} else {
				int next = NativeMethodUtils.zGifGetNextFrame(owner.gifHandle);
				owner.frameIndex++;
				// A zero return is treated as the end of the animation; without stopAtEnd the
				// decoder is rewound and the index restarts at 0 so the animation loops.
				if (next == 0) {
					if (owner.stopAtEnd) {
						owner.release();
						return;
					} else {
						NativeMethodUtils.zGifGetFirstFrame(owner.gifHandle);
						owner.frameIndex = 0;
					}
				}
				// The weak cache is checked first, and only a miss fetches and decodes native
				// frame data; frames decoded here are not stored back in the cache.
				owner.currentFrame = owner.frameCache.get(owner.frameIndex);
				byte[] frameData = null;
				if (null == owner.currentFrame) {
					frameData = NativeMethodUtils
							.zGifGetFrameData(owner.gifHandle);
				}
				if (null != frameData) {
					owner.currentFrame = owner.decodeScaled(frameData,
							owner.targetView.getWidth(),
							owner.targetView.getHeight());
				}
				// A frame that could not be decoded is skipped; the next one is still scheduled.
				if (null != owner.currentFrame) {
					if (owner.targetView instanceof ImageView) {
						((ImageView) owner.targetView)
								.setImageBitmap(owner.currentFrame);
					} else {
						owner.targetView
								.setBackground(new BitmapDrawable(owner.targetView.getResources(), owner.currentFrame));
					}
				}
				owner.frameDelay = NativeMethodUtils
						.zGifGetFrameDelay(owner.gifHandle);
				if (owner.playing && owner.frameCount >= 2
						&& owner.frameDelay > 0) {
					owner.postDelayed(owner.frameRunnable, owner.frameDelay);
				} else {
					owner.release();
				}
			}
		}

	}
}
