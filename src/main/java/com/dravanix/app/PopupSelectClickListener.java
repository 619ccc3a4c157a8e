/*
 * Writes the owner's timePicker time into the text view and dismisses the popup. When a
 * pendingView has been recorded, it also returns focus to the text view.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

class PopupSelectClickListener implements View.OnClickListener {
    private final PopupWindow popup;
    private final TextView textView;
    final ItemDetailFragment owner;

    PopupSelectClickListener(ItemDetailFragment itemDetailFragment, TextView textView, PopupWindow popupWindow) {
        this.owner = itemDetailFragment;
        this.textView = textView;
        this.popup = popupWindow;
    }

    public void onClick(View v) {
        this.textView.setText(this.owner.timePicker.getTime());
        this.popup.dismiss();
        // Same rule as PopupDismissFocusListener: a recorded pendingView decides whether focus
        // moves back.
        if (this.owner.pendingView != null) {
            this.textView.requestFocus();
        }
    }
}
