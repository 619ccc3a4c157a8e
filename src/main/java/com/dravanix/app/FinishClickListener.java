/*
 * Click handler that finishes the given ItemListActivity, whichever view was clicked.
 */
package com.dravanix.app;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ItemListActivity activity;

    FinishClickListener(ItemListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
