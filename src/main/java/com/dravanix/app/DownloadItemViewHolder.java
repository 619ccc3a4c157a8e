/*
 * Holds one download row's text, image, progress and button views together with the activity that
 * owns them.
 */
package com.dravanix.app;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadItemViewHolder {
	TextView title;
	TextView size;
	ImageView image;
	ProgressBar progressBar;
	Button downloadButton;
	Button updateButton;

	final DownloadActivity activity;

	DownloadItemViewHolder(DownloadActivity activity) {
		this.activity = activity;
	}
}
