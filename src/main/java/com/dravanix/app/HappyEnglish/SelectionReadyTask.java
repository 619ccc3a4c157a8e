/*
 * Second half of ItemClickListener's selection. It re-posts itself on pageWidget until pageItems
 * holds wordIndex, then binds pageAdapter at that index, hides the rlSelectWord panel and
 * registers the screen receiver.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;

/**
 * Waits for selected word data before updating page
 */
class SelectionReadyTask implements Runnable {
    final ItemClickListener owner;

    SelectionReadyTask(ItemClickListener cb) {
        owner = cb;
    }

    @Override
    public void run() {
        if (owner.owner.pageItems.get(owner.owner.wordIndex) == null) {
            owner.owner.pageWidget.post(this);
        } else {
            owner.owner.pageWidget.setAdapter(owner.owner.pageAdapter, owner.owner.wordIndex);
            owner.owner.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);
            owner.owner.registerScreenReceiver();
        }
    }
}
