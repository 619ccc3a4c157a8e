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
        // 0 is ACTION_DOWN; 23 and 66 are DPAD_CENTER and ENTER, each giving one click per press.
        if (event.getAction() == 0) {
            if (keyCode == 23 || keyCode == 66) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

}
