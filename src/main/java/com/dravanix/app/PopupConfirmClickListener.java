/*
 * Copies the owner's moduleName, as set by ItemSelectListener, into the target text view, then
 * dismisses the popup and clears moduleName for the next opening.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

class PopupConfirmClickListener implements View.OnClickListener {
    private final PopupWindow popup;
    private final TextView textView;
    final ItemDetailFragment owner;

    PopupConfirmClickListener(ItemDetailFragment itemDetailFragment, TextView textView, PopupWindow popupWindow) {
        this.owner = itemDetailFragment;
        this.textView = textView;
        this.popup = popupWindow;
    }

    public void onClick(View v) {
        // If no row was tapped since moduleName was last cleared, the text view is set to an empty
        // string.
        this.textView.setText(this.owner.moduleName);
        this.popup.dismiss();
        this.owner.moduleName = "";
    }
}
