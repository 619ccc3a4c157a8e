/*
 * Holds the ImageView of one list cell. ItemListAdapter stores it as the view tag so recycled
 * cells skip the findViewById lookup.
 */
package com.dravanix.app;

import android.widget.ImageView;

class ItemViewHolder {
    ImageView image;
    final ItemListFragment fragment;

    ItemViewHolder(ItemListFragment fragment) {
        this.fragment = fragment;
    }
}
