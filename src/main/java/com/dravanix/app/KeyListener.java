package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;

/**
 * Keys on a class tab: Down goes to the right list, as Up on its first row comes back to the tab.
 * Left and Right move between the tabs, and Enter clicks one, as any focusable view does.
 */
class KeyListener implements View.OnKeyListener {
    final DownloadActivity activity;

    KeyListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.activity.detailListView.requestFocus();
            }
            return true;
        }
        return false;
    }
}
