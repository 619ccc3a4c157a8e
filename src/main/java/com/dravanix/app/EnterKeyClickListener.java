package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyClickListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    EnterKeyClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 23 is DPAD_CENTER and 66 is ENTER; these are consumed here, and returning false lets
        // other keys continue to default handling.
        if (keyCode == 23 || keyCode == 66) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
        return false;
    }
}
