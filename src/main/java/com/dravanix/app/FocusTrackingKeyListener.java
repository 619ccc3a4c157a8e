package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class FocusTrackingKeyListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    FocusTrackingKeyListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-up is handled. ENTER or DPAD_CENTER clicks and records v as pendingView; other
        // key-ups are consumed, and key-downs pass through.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.getAction() == KeyEvent.ACTION_UP) {
            v.performClick();
            this.owner.pendingView = v;
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        } else {
            return false;
        }
    }
}
