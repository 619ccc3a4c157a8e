package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyClickListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    EnterKeyClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 23 is DPAD_CENTER and 66 is ENTER; returning false lets the event continue to default
        // handling.
        if (keyCode == 23 || keyCode == 66) {
            v.performClick();
        }
        return false;
    }
}
