/*
 * Handles ImageLoader results for playlist rows. A loaded image becomes the view's content, and
 * the launcher icon becomes its background when nothing is shown.
 */
package com.dravanix.ui.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.app.ImageCallback;

class PlaylistImageCallback implements ImageCallback {
	final PlaylistAdapter adapter;

	PlaylistImageCallback(PlaylistAdapter playlistAdapter) {
		adapter = playlistAdapter;
	}

	@Override
	public void onImageFailed(ImageView imageView, int index) {
		if (imageView.getDrawable() == null) {
			imageView.setBackgroundResource(R.drawable.ic_launcher);
		}

	}

	@Override
	public void onImageLoaded(ImageView imageView, Drawable drawable, int index) {
		if (drawable != null && imageView != null) {
			// The background is cleared so the fallback icon does not show behind the loaded
			// image.
			imageView.setBackgroundDrawable(null);
			imageView.setImageDrawable(drawable);
			drawable.setCallback(null);
		}
	}
}
