/*
 * Per-cell holder kept in a grid view's tag, so recycled views reuse their ImageView.
 */
package com.dravanix.ui.adapter;

import android.widget.ImageView;

class ImageViewHolder {
    final ImageGridAdapter adapter;

    ImageViewHolder(ImageGridAdapter imageGridAdapter) {
        adapter = imageGridAdapter;
    }

    ImageView image;
}
