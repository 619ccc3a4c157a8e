/*
 * Applies image load results for playlist rows to the download_img view of the row that listView
 * finds by the id vid. On failure, a launcher icon background is set only when that view has no
 * drawable yet. On success, the background is cleared and the drawable is shown.
 */
package com.dravanix.app.audioplay;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.app.ImageCallback;

class DownloadImageCallback implements ImageCallback {
	final AudioPlayActivity activity;

	DownloadImageCallback(AudioPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageFailed(ImageView imageView, int vid) {

		View view = activity.listView.findViewById(vid);

		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.download_img);
			if (iv.getDrawable() == null)
				iv.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	@Override
	public void onImageLoaded(ImageView imageView, Drawable bitmap, int vid) {
		if (bitmap != null && activity.listView != null) {
			View view = activity.listView.findViewById(vid);

			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.download_img);
				if (iv != null) {
					iv.setBackgroundDrawable(null);
					iv.setImageDrawable(bitmap);
					// Clearing the callback stops the drawable from calling back into a view.
					bitmap.setCallback(null);
				}
			}
		}

	}

}
