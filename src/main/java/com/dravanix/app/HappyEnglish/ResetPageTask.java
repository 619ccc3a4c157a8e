/*
 * Re-posts itself on pageWidget until pageItems holds an entry at wordIndex, then binds
 * pageAdapter at that index, restores rlbg to full opacity and shows vNextStep.
 */
package com.dravanix.app.HappyEnglish;

import android.view.View;

import com.dravanix.R;

/**
 * Waits for page data, then restores the page view
 */
class ResetPageTask implements Runnable {
    final TheGJYB owner;

    ResetPageTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        if (owner.pageItems.get(owner.wordIndex) == null) {
            owner.pageWidget.post(this);
        } else {
            owner.pageWidget.setAdapter(owner.pageAdapter, owner.wordIndex);
            owner.findViewById(R.id.rlbg).setAlpha(1.0f);
            owner.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
        }
    }
}
