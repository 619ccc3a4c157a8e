/*
 * View holder for one shelf cell's image and the ShelfAdapter that created it.
 */
package com.dravanix.ui.adapter;

import android.widget.ImageView;

class ShelfViewHolder {
    ImageView image;
    final ShelfAdapter owner;
    ShelfViewHolder(ShelfAdapter adapter) {
        owner = adapter;
    }


}
