/*
 * Click handler that dismisses the PopupWindow given at construction each time the view it is
 * attached to is clicked.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口关闭监听器
 */
class PopupDismissListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    final ItemDetailFragment owner;

    PopupDismissListener(ItemDetailFragment owner, PopupWindow popupWindow) {
        this.owner = owner;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
