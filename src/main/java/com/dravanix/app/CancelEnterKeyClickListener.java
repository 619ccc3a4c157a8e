package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class CancelEnterKeyClickListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    CancelEnterKeyClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 23 is DPAD_CENTER and 66 is ENTER; these are consumed and click once on key-up. Other
        // keys return false so the event continues to default handling.
        if (keyCode == 23 || keyCode == 66) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
        return false;
    }
}
