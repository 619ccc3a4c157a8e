/*
 * View holder that keeps one cover ImageView and the BookShelfAdapter that created it.
 */
package com.dravanix.ui.adapter;

import android.widget.ImageView;

class CoverHolder {
    final BookShelfAdapter owner;

    ImageView image;

    CoverHolder(BookShelfAdapter shelf) {
        owner = shelf;
    }
}
