package com.dravanix.ui.widget.flip;

import android.graphics.Bitmap;

/**
 * The picture of one page, handed from the PageProvider to the PageTexture that draws it. A page
 * without a picture is drawn white.
 */
public class PageData {
	private Bitmap bitmap;
	private boolean changed;

	/**
	 * side 1 is the front. The back of a turning page shows its front mirrored, so the front is
	 * all that is kept.
	 */
	public synchronized void setBitmap(Bitmap bitmap, int side) {
		this.bitmap = bitmap;
		changed = true;
	}

	public synchronized void clear() {
		bitmap = null;
		changed = true;
	}

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	/** True once after each change, for the texture to load the picture again. */
	synchronized boolean takeChange() {
		boolean wasChanged = changed;
		changed = false;
		return wasChanged;
	}
}
