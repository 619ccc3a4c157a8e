package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

class OkEnterKeyClickListener implements View.OnKeyListener {
    final ItemDetailFragment owner;

    OkEnterKeyClickListener(ItemDetailFragment itemDetailFragment) {
        this.owner = itemDetailFragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // DPAD_CENTER and ENTER are consumed and click once on key-up. Other keys return false so
        // the event continues to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
        return false;
    }
}
