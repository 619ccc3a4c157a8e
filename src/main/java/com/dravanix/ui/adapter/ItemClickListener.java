/*
 * On each click, schedules ClickResetRunnable 200 ms later to undo the brightness change on the
 * clicked grid image.
 */
package com.dravanix.ui.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ImageGridAdapter adapter;

    ItemClickListener(ImageGridAdapter imageGridAdapter) {
        adapter = imageGridAdapter;
    }

    @Override
    public void onClick(View v) {
        v.postDelayed(new ClickResetRunnable(this, v), 200);
    }
}
