/*
 * Handles the keys of the delete popup on key-down only; other keys fall through to default
 * handling.
 */
package com.dravanix.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Keys in the delete popup: Left and Right move between OK and Cancel, Back cancels.
 */
class DeleteDialogKeyListener implements View.OnKeyListener {
    final DownloadClickListener listener;
    private final PopupWindow popupWindow;
    private final Button okButton;
    private final Button cancelButton;

    DeleteDialogKeyListener(DownloadClickListener listener, PopupWindow popupWindow, Button okButton, Button cancelButton) {
        this.listener = listener;
        this.popupWindow = popupWindow;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Key-up events, including the one for Back, return false and go on to default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.popupWindow.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Returning requestFocus's result lets the key pass on when the button can't take
            // focus.
            return this.okButton.requestFocus();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return this.cancelButton.requestFocus();
        }
        // Enter and Center reach default handling, which clicks the focused button.
        return false;
    }
}
