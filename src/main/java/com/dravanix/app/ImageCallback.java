/*
 * Receives ImageLoader results on the loader's handler thread, with the target view and its list
 * position.
 */
package com.dravanix.app;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageCallback {
	public void onImageLoaded(ImageView imageView, Drawable drawable, int position);
	public void onImageFailed(ImageView view, int position);
}
