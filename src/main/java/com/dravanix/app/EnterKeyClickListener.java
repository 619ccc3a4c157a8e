package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyClickListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    EnterKeyClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // DPAD_CENTER and ENTER are consumed here, and returning false lets other keys continue
        // to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
        return false;
    }
}
