/*
 * Lets a focused view be activated from the keyboard: the confirm keys become performClick calls
 * and are reported as handled.
 */
package com.dravanix.app.flipbook;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyClickListener implements View.OnKeyListener {
    final PoetryActivity activity;


    EnterKeyClickListener(PoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On ACTION_DOWN, DPAD_CENTER and ENTER each give one click per press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }
        }
        // Other keys and every key-up event return false, so they still reach the view's default
        // key handling.
        return false;
    }

}
