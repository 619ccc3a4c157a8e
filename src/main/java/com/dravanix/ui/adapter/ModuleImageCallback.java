/*
 * Handles ImageLoader results for module rows by setting a downloaded image, or else the launcher
 * icon, as the icon view's background.
 */
package com.dravanix.ui.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.app.ImageCallback;

class ModuleImageCallback implements ImageCallback {
	final ModuleSelectAdapter adapter;
	ModuleImageCallback(ModuleSelectAdapter moduleSelectActivity) {
		adapter = moduleSelectActivity;
	}

	@Override
	public void onImageFailed(ImageView imageView, int index) {
		// pic not found
		if (imageView != null && imageView.getBackground() == null) {
			imageView.setBackgroundResource(R.drawable.ic_launcher);

		}

	}

	@Override
	public void onImageLoaded(ImageView imageView, Drawable drawable, int index) {
		// pic loaded
			if (drawable != null && imageView != null) {

				imageView.setBackgroundDrawable(drawable);
				drawable.setCallback(null);
			}

	}

}
