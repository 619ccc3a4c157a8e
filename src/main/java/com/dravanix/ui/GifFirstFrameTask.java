/*
 * Shows a GIF's first frame on the owner's target view. It uses the frame cached at index 0 if the
 * weak cache still holds one; otherwise it decodes the frame data from the native decoder, scaled
 * to the view's current size. An ImageView gets the bitmap as its image and any other view gets it
 * as its background. If nothing can be decoded, the view is left unchanged.
 */
package com.dravanix.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.BitmapUtils;

class GifFirstFrameTask implements Runnable {
	final GifImageView owner;

	GifFirstFrameTask(GifImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		owner.currentFrame = owner.frameCache.get(0);
		if (null == owner.currentFrame) {
			byte[] frameData = NativeMethodUtils.zGifGetFrameData(owner.gifHandle);
			if (null != frameData) {
				owner.currentFrame = BitmapUtils.decodeScaled(
						frameData, owner.targetView.getWidth(),
						owner.targetView.getHeight());
			}
		}
		if (null != owner.currentFrame) {
			if (owner.targetView instanceof ImageView) {
				((ImageView) owner.targetView).setImageBitmap(owner.currentFrame);
			} else {
				owner.targetView
						.setBackground(new BitmapDrawable(owner.targetView.getResources(), owner.currentFrame));
			}
		}
	}
}
