/*
 * Dismisses the popup and clears the owner's moduleName. Any pick made by ItemSelectListener is
 * dropped and never written to a text view.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

class PopupCancelClickListener implements View.OnClickListener {
    private final PopupWindow popup;
    final ItemDetailFragment owner;

    PopupCancelClickListener(ItemDetailFragment itemDetailFragment, PopupWindow popupWindow) {
        this.owner = itemDetailFragment;
        this.popup = popupWindow;
    }

    public void onClick(View v) {
        this.popup.dismiss();
        this.owner.moduleName = "";
    }
}
