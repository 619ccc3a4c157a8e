package com.dravanix.app.HappyEnglish;

import android.widget.RelativeLayout;

import com.dravanix.R;

/**
 * Removes the last child of the background layout and returns to the first step
 */
class RemoveLastViewTask implements Runnable {
    final TheGJYB owner;

    RemoveLastViewTask(TheGJYB activity) {
        owner = activity;
    }

    @Override
    public void run() {
        RelativeLayout rl = (RelativeLayout) owner.findViewById(R.id.rlbg);
        rl.removeViewAt(rl.getChildCount() - 1);
        owner.setStep(0);
    }
}
