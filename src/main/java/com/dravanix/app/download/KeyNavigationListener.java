/*
 * Key handling for a two-button popup shown by DownloadTask. Back resumes the task and closes the
 * popup, left and right move focus between the two buttons, and center or enter clicks whichever
 * of them has focus. Focus is read through ImageUtils from the owner's activity cast to
 * DownloadActivity, so the popup's owner must belong to a DownloadActivity.
 */
package com.dravanix.app.download;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dravanix.app.DownloadActivity;
import com.dravanix.ui.ImageUtils;

class KeyNavigationListener implements View.OnKeyListener {
    final DownloadTask owner;
    private final PopupWindow popupWindow;
    private final Button leftButton;
    private final Button rightButton;

    KeyNavigationListener(DownloadTask owner1, PopupWindow popupWindow1, Button leftButton1, Button rightButton1) {
        this.owner = owner1;
        this.popupWindow = popupWindow1;
        this.leftButton = leftButton1;
        this.rightButton = rightButton1;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Set to true only when a left or right key actually moves focus.
        boolean handled = false;

        // Back (KEYCODE_BACK) returns not handled, so the event still reaches other handlers after
        // dismissal.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.popupWindow != null) {
            this.owner.resumeTask();
            this.popupWindow.dismiss();
        }

        // On DPAD_RIGHT and DPAD_LEFT, focus moves only from the opposite button;
        // pressing toward an edge returns unhandled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Compares the activity's focused view id with the button ids instead of asking the
            // buttons themselves.
            if (ImageUtils.getFocusedViewId((DownloadActivity) this.owner.activity) == this.leftButton.getId()) {
                this.rightButton.requestFocus();
                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (ImageUtils.getFocusedViewId((DownloadActivity) this.owner.activity) == this.rightButton.getId()) {
                this.leftButton.requestFocus();
                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (ImageUtils.getFocusedViewId((DownloadActivity) this.owner.activity) == this.leftButton.getId()) {
                this.leftButton.performClick();
                return true;
            }

            if (ImageUtils.getFocusedViewId((DownloadActivity) this.owner.activity) == this.rightButton.getId()) {
                this.rightButton.performClick();
                return true;
            }
        }

        return handled;
    }
}
