/*
 * Dismisses the popup and, when the owner holds a pendingView, moves focus back to the given text
 * view.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

class PopupDismissFocusListener implements View.OnClickListener {
    private final PopupWindow popup;
    private final TextView textView;
    final ItemDetailFragment owner;

    PopupDismissFocusListener(ItemDetailFragment itemDetailFragment, PopupWindow popupWindow, TextView textView) {
        this.owner = itemDetailFragment;
        this.popup = popupWindow;
        this.textView = textView;
    }

    public void onClick(View v) {
        this.popup.dismiss();
        // pendingView is recorded on an ENTER or DPAD_CENTER key-up and is not cleared here, so
        // once set it keeps enabling this refocus.
        if (this.owner.pendingView != null) {
            this.textView.requestFocus();
        }
    }
}
