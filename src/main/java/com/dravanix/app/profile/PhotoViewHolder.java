/*
 * Holds a grid cell's icon view so reused cells skip findViewById.
 */
package com.dravanix.app.profile;

import android.widget.ImageView;

class PhotoViewHolder {
	ImageView icon;
}
