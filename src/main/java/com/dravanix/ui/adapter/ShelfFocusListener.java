/*
 * Dims a shelf image with an RGB offset of -80 when it gains focus while the cached flag is set.
 * Losing focus, or gaining it with the flag unset, restores the image with offset 0.
 */
package com.dravanix.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.dravanix.MyApplication;

 class ShelfFocusListener implements View.OnFocusChangeListener {

    final ShelfAdapter owner;

    ShelfFocusListener(ShelfAdapter adapter) {
        owner = adapter;
    }

    public void onFocusChange( View view,  boolean hasFocus) {
        if (hasFocus && MyApplication.getInstance().getCachedFlag()) {
            owner.applyDimFilter((ImageView) view, -80);
        } else {
            owner.applyDimFilter((ImageView) view, 0);
        }
    }

}
